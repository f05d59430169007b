package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.Unit

/**
 * Holds everything one pack card needs, so a lazy list item can draw the card by calling the
 * instance with its item scope.
 */
private class PackItemContent(
    private val colors: com.qualemex.relayapp.ui.theme.BtsColors,
    private val meta: RelayLibrary.PackMeta,
    private val accent: Long,
    private val modelState: androidx.compose.runtime.MutableState<String?>,
    private val ioSelState: androidx.compose.runtime.MutableState<String?>,
    private val prefs: android.content.SharedPreferences,
    private val pack: RelayLibrary.Pack,
    private val fitted: String?,
    private val tabs: List<RelayLibrary.Tab>,
    private val tab: RelayLibrary.Tab,
    private val onTab: (RelayLibrary.Tab) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val colors = colors
        val meta = meta
        val accent = accent
        val modelState = modelState
        val ioSelState = ioSelState
        val prefs = prefs
        val pack = pack
        val fitted = fitted
        val tabs = tabs
        val tab = tab
        val onTab = onTab
        // The card spans the full list width, with a 1 dp border in the theme border colour over
        // the card colour.
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = colors.card,
            border = androidx.compose.foundation.BorderStroke(1.dp, colors.border),
            modifier = Modifier.fillMaxWidth()
        ) {
            // Card body: header, tab strip and the selected tab's content
            PackCardContent(meta, accent, colors, modelState, ioSelState, prefs, pack, fitted, tabs, tab, onTab)
        }
    }
}
