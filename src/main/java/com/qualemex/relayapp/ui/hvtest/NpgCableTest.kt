package com.qualemex.relayapp.ui.hvtest

/**
 * NPG HV cable test voltages for one operating voltage, kept as one record rather than
 * parallel arrays.
 *
 * • [dcTestKv] is the DC test voltage, with [dcSource] naming where it comes from.
 * • [vlfRmsKv] / [vlfPeakKv] are the VLF ratings (rms / peak); [acPfKvRms]
 *   is the AC PF withstand (rms), with [acPfSource] naming its source.
 * • [isCompanyRequirement] marks a row set by the company rather than by a standard.
 */
data class NpgCableTest(
    val label: String,
    val operatingKv: Double,
    val dcTestKv: Double?,
    val dcSource: String,
    val isCompanyRequirement: Boolean = false,
    val vlfRmsKv: Double? = null,
    val vlfPeakKv: Double? = null,
    val acPfKvRms: Double? = null,
    val acPfSource: String? = null,
)
