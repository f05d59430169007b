package com.qualemex.relayapp.ui.relaywiring

// Maps an item index to the content type of the item at that position.
class DdbItemsDefaultContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
