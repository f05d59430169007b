/*
 * Immutable value record of cable test figures; the three VLF fields are nullable, and notes
 * default to empty.
 */
package com.qualemex.relayapp.ui.hvtest

data class CableTestData(
    val voltageKv: Double,
    val cableType: CableType,
    val irTestKv: Double,
    val dcTestKv: Double,
    val dcDurationMin: Int,
    val vlfTestKvRms: Double?,
    val vlfTestKvPeak: Double?,
    val vlfDurationMin: Int?,
    val standard: String,
    val notes: String = ""
)
