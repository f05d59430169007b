package com.qualemex.relayapp.ui.relaywiring

// Maps a lazy-list index to the key of the item at that index.
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws if index is outside items, so items must match the list shown.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
