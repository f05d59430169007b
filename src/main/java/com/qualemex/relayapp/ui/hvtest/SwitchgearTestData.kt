package com.qualemex.relayapp.ui.hvtest

/**
 * One switchgear's test data: system voltage, rated voltage, the DC test voltage and the AC
 * test voltage in kV rms.
 */
data class SwitchgearTestData(
    val systemVoltageKv: Double,
    val ratedVoltageKv: Double,
    val dcTestKv: Double,
    val acTestKvRms: Double,
)
