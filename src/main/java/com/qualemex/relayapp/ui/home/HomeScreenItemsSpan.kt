/*
 * Adapts an item-based span function to the grid's index-based span callback, passing the span
 * scope through unchanged.
 */
package com.qualemex.relayapp.ui.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class HomeScreenItemsSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside items throws, so the grid's item count must match this list's size.
        return span(scope, items[index])
    }
}
