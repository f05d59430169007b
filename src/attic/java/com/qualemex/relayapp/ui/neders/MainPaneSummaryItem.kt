/*
 * Builds a lazy-list item showing a SummaryCard with the counts, the restricted total and the
 * number of ids.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * With a type, the title is the maker name followed by the model; without one, it is "All"
 * followed by the maker name.
 */
internal fun mainPaneSummaryItem(
    counts: Map<String, Int>,
    restricted: Int,
    ids: List<Int>,
    type: Neders.Type?,
    maker: Neders.Maker?,
): @Composable LazyItemScope.() -> Unit =
    {
        SummaryCard(
            counts,
            restricted,
            ids.size,
            type?.let { "${maker?.name} ${it.model}" } ?: "All ${maker?.name}",
        )
    }
