/*
 * Renders one grid cell by index: it looks up that menu item, draws its card, and on click passes
 * the item's route to the navigation callback.
 */
package com.qualemex.relayapp.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class HomeScreenItemsContent(
    private val items: List<MenuItem>,
    private val onNavigate: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        MenuCard(item = item) { onNavigate(item.route) }
    }
}
