/*
 * Adapts an item-based key function to index lookups, returning the key for items[index].
 */
package com.qualemex.relayapp.ui.home

internal class HomeScreenItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
