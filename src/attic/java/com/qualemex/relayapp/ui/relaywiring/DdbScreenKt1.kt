package com.qualemex.relayapp.ui.relaywiring

// Returns null for every item.
object DdbScreenKt1 : Function1<Any?, Void?> {
    /**
     * Void? has no instances, so null is the only value it can return.
     */
    override fun invoke(item: Any?): Void? = null
}
