package com.qualemex.relayapp.ui.hvtest

/**
 * NPG HV cable test voltages for one operating voltage, kept as one record rather than
 * parallel arrays.
 *
 * • [dcTestKv] is the DC test voltage, with [dcSource] naming where it comes from.
 * • [vlfRmsKv] / [vlfPeakKv] are the VLF ratings; [acPfKvRms] is the AC PF withstand.
 * • [isHybridRating] marks a row whose values come from different sources.
 */
data class NpgCableTest(
    val label: String,
    val operatingKv: Double,
    val dcTestKv: Double?,
    val dcSource: String,
    val vlfRmsKv: Double?,
    val vlfPeakKv: Double?,
    val acPfKvRms: Double?,
    val acPfSource: String? = null,
    val isHybridRating: Boolean = false,
)
