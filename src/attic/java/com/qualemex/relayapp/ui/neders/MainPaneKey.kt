/*
 * Maps a list index to the key computed from the item at that index.
 */
package com.qualemex.relayapp.ui.neders

class MainPaneKey(
    private val key: (kotlin.Any?) -> kotlin.Any,
    private val items: List<kotlin.Any?>,
) : (Int) -> kotlin.Any {
    override fun invoke(index: Int): Any = key(items[index])
}
