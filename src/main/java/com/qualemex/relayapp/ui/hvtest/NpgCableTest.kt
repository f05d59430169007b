package com.qualemex.relayapp.ui.hvtest

/**
 * NPG HV cable test voltages for one operating voltage, kept as one record rather than
 * parallel arrays.
 *
 * • [dcTestKv] is the DC test voltage, with [dcSource] naming where it comes from.
 * • [altTestVoltageKv] / [altTestVoltageKv2] are the VLF ratings (rms / peak); [altTestVoltageKv3]
 *   is the AC PF withstand (rms), with [altNoteUnearthed] naming its source.
 * • [isCompanyRequirement] marks a row set by the company rather than by a standard.
 */
data class NpgCableTest(
    val label: String,
    val operatingKv: Double,
    val dcTestKv: Double?,
    val dcSource: String,
    val isCompanyRequirement: Boolean = false,
    val altTestVoltageKv: Double? = null,
    val altTestVoltageKv2: Double? = null,
    val altTestVoltageKv3: Double? = null,
    val altNoteUnearthed: String? = null,
)
