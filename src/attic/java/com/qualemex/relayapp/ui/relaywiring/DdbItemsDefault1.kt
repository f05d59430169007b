package com.qualemex.relayapp.ui.relaywiring

// Returns null for every item.
object DdbItemsDefault1 : Function1<Any?, Void?> {
    /**
     * Void? cannot be instantiated, so this can only ever yield null.
     */
    override fun invoke(item: Any?): Void? = null
}
