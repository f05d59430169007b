/*
 * Draws the dropdown's items as a ColumnScope extension, so it must be called from inside a menu's
 * column content. The caller owns the expanded flag, and each click clears it after the selection
 * callback has run.
 */
package com.qualemex.relayapp.ui.lvcb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * One DropdownMenuItem per option; picking an option reports it and closes the menu.
 */
@Composable
internal fun ColumnScope.LvcbDropdownMenuContent(
    options: List<String>,
    onOptionSelected: (String) -> Unit,
    colors: BtsColors,
    expanded: MutableState<Boolean>,
) {
    // Items appear in list order, and an empty list gives a menu with no items.
    options.forEach { option ->
        DropdownMenuItem(
            text = { LvcbDropdownItemText(text = option, colors = colors) },
            onClick = { onOptionSelected(option); expanded.value = false },
        )
    }
}
