/*
 * Renders a horizontally scrolling row of filter chips as a lazy list item, writing the chosen
 * type into the shared filter state.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class MainPaneTypeChipsItem(
    private val ids: List<Int>,
    private val accent: Color,
    private val filter: MutableState<String?>,
    private val counts: Map<String, Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The All chip shows the size of ids and clears the filter, since null means no type
            // is selected.
            Chip("All ${ids.size}", filter.value == null, accent) { filter.value = null }
            // Only types with a positive count get a chip, in Neders.TYPES order; a missing map
            // entry counts as zero.
            Neders.TYPES.filter { (counts[it] ?: 0) > 0 }.forEach { t ->
                Chip("$t ${counts[t]}", filter.value == t, typeColour(t)) {
                    // Tapping the already selected chip clears the filter rather than keeping it.
                    filter.value = if (filter.value == t) null else t
                }
            }
        }
    }
}
