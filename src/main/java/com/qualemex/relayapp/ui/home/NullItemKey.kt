/*
 * Key function that returns null for every item, whatever is passed in.
 */
package com.qualemex.relayapp.ui.home

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
