/*
 * Maps a list index to a content type by applying contentType to that item.
 */
package com.qualemex.relayapp.ui.neders

class MainPaneContentType(
    private val contentType: (kotlin.Any?) -> kotlin.Any?,
    private val items: List<kotlin.Any?>,
) : (Int) -> kotlin.Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
