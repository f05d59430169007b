/*
 * Renders a pin filter field and a horizontally scrolling row of group chips. The caller owns both
 * the query and the selected group: edits go out through onPinQ, and chip taps go out through
 * onGroup. The chip row is an "All" chip followed by one chip per entry in present, in that order.
 * Each group chip shows a pin count taken from pins as passed in, so any filtering must happen
 * before this is called.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.qualemex.relayapp.ui.components.BtsTextField

/**
 * Card body for the pinout: a pin filter input plus the terminal-group filter chip row,
 * each group chip showing how many pins belong to it.
 */
@Composable
fun ColumnScope.WiringItemGroup(
    pinQ: String,
    onPinQ: (String) -> Unit,
    group: String,
    onGroup: (String) -> Unit,
    present: List<String>,
    pins: List<RelayLibrary.Terminal>,
    accent: Color,
) {
    // The field is fully controlled: it shows pinQ and holds no text of its own, so typing has no
    // effect unless the caller feeds the new value back.
    BtsTextField(
        value = pinQ,
        onValueChange = onPinQ,
        label = "Filter pins: C9, watchdog, VA, relay 3, NC",
        modifier = Modifier.fillMaxWidth(),
        accent = accent,
        keyboardType = KeyboardType.Ascii,
    )
    Spacer(Modifier.height(8.dp))
    Row(
        Modifier.horizontalScroll(rememberScrollState()),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The literal "all" is the value that selects every group, so present should not also
        // contain "all".
        Chip("All", active = group == "all", accent = accent) { onGroup("all") }
        present.forEach { g ->
            val count = pins.count { it.group == g }
            Chip(
                "${RelayLibrary.GROUP_LABEL[g]} $count",
                active = group == g,
                accent = Color(RelayLibrary.GROUP_COLOUR[g] ?: 0xFF888888L),
            ) { onGroup(g) }
        }
    }
}
