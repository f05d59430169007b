/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.qualemex.relayapp.ui.neders

class MainPaneDefaultContentType : (kotlin.Any?) -> kotlin.Any? {
    override fun invoke(p1: kotlin.Any?): kotlin.Any? {
        return null
    }
}
