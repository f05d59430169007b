/*
 * Pairs a nominal voltage in kV with one AC figure, as used for the rows of instrumentTxData.
 */
package com.qualemex.relayapp.ui.hvtest

data class InstrumentTxTest(
    val voltageKv: Double,
    val hvAcKvRms: Double,
)
