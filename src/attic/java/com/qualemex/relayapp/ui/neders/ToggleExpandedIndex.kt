/*
 * Flips whether i is in the shared expanded set, assigning a new set so the state change is
 * observed.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.runtime.MutableState

internal class ToggleExpandedIndex(
    private val i: Int,
    private val expanded: MutableState<Set<Int>>,
) : () -> Unit {
    override fun invoke() {
        expanded.value = if (i in expanded.value) expanded.value - i else expanded.value + i
    }
}
