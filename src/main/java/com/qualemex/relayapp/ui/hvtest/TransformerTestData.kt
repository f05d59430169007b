/*
 * Pairs a kV rating with DC and AC test voltages, either nullable.
 */
package com.qualemex.relayapp.ui.hvtest

data class TransformerTestData(
    val voltageKv: Double,
    val dcOvTestKv: Double?,
    val acOvTestKv: Double?,
)
