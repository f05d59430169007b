/*
 * Invoking it passes the stored maker and type to their callbacks, then resets the query to empty.
 */
package com.qualemex.relayapp.ui.neders

internal class ApplyFiltersAction(
    private val onMaker: (String) -> Unit,
    private val maker: String,
    private val onType: (String) -> Unit,
    private val type: String,
    private val onQuery: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onMaker(maker)
        onType(type)
        onQuery("")
    }
}
