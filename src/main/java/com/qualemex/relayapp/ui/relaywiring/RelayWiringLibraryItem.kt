/*
 * Draws the Library group's lines: a summary of when the index was built, how many packs it lists
 * and their total terminals, an orange hint when no DDB family lists are loaded, and a tappable
 * Re-download text. The pack index and family list come from the caller, while the build stamp is
 * read from RelayLibrary.indexBuilt on every recomposition.
 */
package com.qualemex.relayapp.ui.relaywiring

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors

// The "Library" group: build info plus a Re-download action. It leaves the on-disk library in
// place: the download swaps the new one in only once it is complete.
@Composable
internal fun RelayWiringLibraryItem(
    colors: BtsColors,
    index: List<RelayLibrary.PackMeta>,
    families: List<DdbLibrary.FamilyMeta>,
    teal: Color,
    context: Context,
    onRefresh: () -> Unit,
) {
    Spacer(Modifier.height(8.dp))
    // The build stamp is read with the given context each time this item recomposes and is shown
    // in the summary exactly as returned.
    val built = RelayLibrary.indexBuilt(context)
    // Terminal total sums pinCount over every pack; packs of 40 and 24 pins give 64.
    val total = index.sumOf { it.pinCount }
    // With an empty index, the summary reads 0 relays and 0 terminals.
    Text(
        "Library built $built · ${index.size} relays · $total terminals",
        fontSize = 11.sp,
        color = colors.textMuted,
    )
    // An empty family list means no DDB lists are on disk, so a re-download is suggested.
    if (families.isEmpty()) {
        Text(
            "Re-download to add the MiCOM DDB lists by software version.",
            fontSize = 11.sp,
            color = BtsAccents.orange.on(colors),
            modifier = Modifier.padding(top = 4.dp),
        )
    }
    // This is clickable text rather than a button, so it is never disabled; tapping it only calls
    // onRefresh.
    Text(
        "Re-download (fetches the latest packs)",
        fontSize = 12.sp,
        color = teal,
        modifier = Modifier
            .padding(top = 6.dp)
            .clickable { onRefresh() },
    )
}
