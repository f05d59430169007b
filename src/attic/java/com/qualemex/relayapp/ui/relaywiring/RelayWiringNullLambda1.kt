/*
 * A singleton function that ignores its argument and always returns null.
 */
package com.qualemex.relayapp.ui.relaywiring

object RelayWiringNullLambda1 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
