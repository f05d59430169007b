/*
 * Renders a list item with the archive's source in small muted text, then an accent-coloured line
 * of text that calls onRefresh when tapped.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.BtsColors

internal class RefreshItem(
    private val archive: Neders.Archive,
    private val colors: BtsColors,
    private val onRefresh: () -> Unit,
    private val accent: Color,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Adds an 8 dp gap above the source text.
        Spacer(Modifier.height(8.dp))
        Text(
            "${archive.source}",
            color = colors.textMuted,
            fontSize = 10.5.sp,
            lineHeight = 14.sp,
        )
        // Padding comes before clickable, so the 6 dp gap above the text stays outside the tap
        // area.
        Text(
            "Re-download (fetches the latest archive)",
            fontSize = 12.sp,
            color = accent,
            modifier = Modifier
                .padding(top = 6.dp)
                .clickable { onRefresh() },
        )
    }
}
