/*
 * Wraps a Material 3 exposed dropdown into a pick-one field whose only state is whether the menu
 * is open. The shown text and the options are plain strings from the caller, who maps the picked
 * string back to a value. The menu rows are drawn by LvcbDropdownMenuContent, which receives the
 * same expanded state holder.
 */
package com.qualemex.relayapp.ui.lvcb

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * Read-only field showing [value]; tapping it opens the [options], and the picked option is
 * reported as its text through [onSelected].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LvcbDropdown(
    label: String,
    value: String,
    options: List<String>,
    color: Color,
    onSelected: (String) -> Unit,
) {
    val colors = Bts.colors
    // This uses plain remember, not rememberSaveable, so the menu starts closed, including after
    // recreation.
    val expanded = remember { mutableStateOf(false) }
    // Tapping the anchor flips the flag through onExpandedChange.
    ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = it }) {
        // readOnly with an empty onValueChange means the text changes only when the caller passes
        // a new value; menuAnchor places the menu against this field.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            modifier = Modifier.menuAnchor().fillMaxWidth(),
            readOnly = true,
            singleLine = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded.value) },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = colors.textPrimary, unfocusedTextColor = colors.textPrimary,
                focusedBorderColor = color, unfocusedBorderColor = colors.border,
                focusedLabelColor = color, unfocusedLabelColor = colors.textSecondary,
            ),
        )
        // Tapping outside closes the menu without reporting a pick.
        ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.background(colors.cardAlt),
        ) {
            LvcbDropdownMenuContent(
                options = options,
                onOptionSelected = onSelected,
                colors = colors,
                expanded = expanded,
            )
        }
    }
}

/** One option's text in the dropdown menu. */
@Composable
internal fun LvcbDropdownItemText(text: String, colors: BtsColors) {
    // Sets the shared text style for options: primary colour at 14 sp.
    Text(text, color = colors.textPrimary, fontSize = 14.sp)
}
