/*
 * Adapts an item-based key function to one taking an index into items.
 */
package com.qualemex.relayapp.ui.neders

internal fun mainPaneItemKey(key: (Any?) -> Any?, items: List<*>): (Int) -> Any? = { i ->
    key(items[i])
}
