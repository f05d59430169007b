package com.qualemex.relayapp.ui.relaywiring

// Returns null for every item.
object DdbScreenKt12 : Function1<Any?, Void?> {
    /**
     * The result never depends on the item, so every item gets null.
     */
    override fun invoke(item: Any?): Void? = null
}
