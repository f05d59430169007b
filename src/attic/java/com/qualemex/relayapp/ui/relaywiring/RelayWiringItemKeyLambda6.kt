package com.qualemex.relayapp.ui.relaywiring

/** Maps a list index to the key of the item at that index. */
class RelayWiringItemKeyLambda6(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws; the element handed to key may be null.
     */
    override fun invoke(p1: Int): Any = key(items.get(p1))
}
