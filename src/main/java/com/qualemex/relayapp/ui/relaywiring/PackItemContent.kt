/*
 * Wraps the pack's header, model box and tab strip in a full-width card with rounded corners and a
 * border. Every argument is passed unchanged to PackScreenContent, which lays out the body. The
 * caller keeps ownership of the model and IO selection states, the prefs and the tab choice.
 */
package com.qualemex.relayapp.ui.relaywiring

import android.content.SharedPreferences
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.qualemex.relayapp.ui.theme.BtsColors

/** The pack card at the top of a pack: its header, model box and tab strip. */
@Composable
internal fun PackItemContent(
    colors: BtsColors,
    meta: RelayLibrary.PackMeta,
    accent: Color,
    modelState: MutableState<String>,
    ioSelState: MutableState<String>,
    prefs: SharedPreferences,
    pack: RelayLibrary.Pack,
    fitted: String?,
    tabs: List<RelayLibrary.Tab>,
    tab: RelayLibrary.Tab,
    onTab: (RelayLibrary.Tab) -> Unit,
) {
    // PackScreenContent takes its arguments in a different order from this function (colors comes
    // third), so any signature change must be matched in that call.
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.border),
        modifier = Modifier.fillMaxWidth()
    ) {
        // Card body: header, model box and tab strip
        PackScreenContent(meta, accent, colors, modelState, ioSelState, prefs, pack, fitted, tabs, tab, onTab)
    }
}
