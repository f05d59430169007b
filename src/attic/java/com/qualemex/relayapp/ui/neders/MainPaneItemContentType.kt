/*
 * Adapts an item-based content-type function into an index-based one over items.
 */
package com.qualemex.relayapp.ui.neders

internal fun mainPaneItemContentType(
    contentType: (Any?) -> Any?,
    items: List<*>,
): (Int) -> Any? = { i -> contentType(items[i]) }
