/*
 * Composable list entry: a small gap, then the wire-numbers row, which gets the teal colour and
 * the callback.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** List item that opens the wire numbers. */
@Composable
internal fun RelayWiringWireItem(
    teal: Color,
    onWireNumbers: () -> Unit,
) {
    // Same 4 dp gap that the DDB item puts above its row.
    Spacer(Modifier.height(4.dp))
    WireNumbersRow(teal, onWireNumbers)
}
