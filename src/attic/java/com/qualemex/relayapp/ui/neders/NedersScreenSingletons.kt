/*
 * Keeps a fixed label in a top-level composable value, so it is built only once.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Its RowScope receiver fits the content slot of a Material 3 button.
 */
internal val downloadArchiveLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Download archive"
    )
}
