/*
 * Holds fixed texts as top-level composable values, so each lambda is created once and the same
 * instance is reused.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts

/**
 * Its RowScope receiver fits a Material 3 button's content slot.
 */
internal val downloadLibraryLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Download library"
    )
}

/**
 * Has the same RowScope shape as the download label.
 */
internal val openLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Open"
    )
}

/**
 * Its LazyItemScope receiver lets it serve as a lazy list item, and the muted color at 11 sp marks
 * it as secondary text.
 */
internal val drawingZoomHint: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Tap a drawing to open it full screen, then pinch to zoom and drag.",
        color = Bts.colors.textMuted,
        fontSize = 11.sp
    )
}
