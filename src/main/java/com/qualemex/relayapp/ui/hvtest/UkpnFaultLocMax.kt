/*
 * Pairs a text label with a maximum voltage in kV.
 */
package com.qualemex.relayapp.ui.hvtest

data class UkpnFaultLocMax(
    val label: String,
    val maxKv: Double,
)
