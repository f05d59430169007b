package com.qualemex.relayapp.ui.relaywiring

// Returns null for every item.
object DdbScreenKt8 : Function1<Any?, Void?> {
    /**
     * The item is ignored, and a null item is accepted too.
     */
    override fun invoke(item: Any?): Void? = null
}
