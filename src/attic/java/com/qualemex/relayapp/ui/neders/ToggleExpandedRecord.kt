/*
 * Flips whether the record's i value is in the expanded set, removing it if present and otherwise
 * adding it.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.runtime.MutableState

internal class ToggleExpandedRecord(
    private val record: Neders.Rec,
    private val expanded: MutableState<Set<Int>>,
) : () -> Unit {
    override fun invoke() {
        expanded.value = if (record.i in expanded.value) expanded.value - record.i
        else expanded.value + record.i
    }
}
