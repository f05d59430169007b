/*
 * Adapts an item-based content-type function to index lookups by applying it to items[index].
 */
package com.qualemex.relayapp.ui.home

internal class HomeScreenItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
