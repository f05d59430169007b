/*
 * Immutable bundle of relay settings; every field has a default, so OcrSettings() gives an AGR_L
 * setup with 1000.0 for ctRatedPrimary and ratedCurrent.
 */
package com.qualemex.relayapp.ui.lvcb

/**
 * As a data class, edits go through copy(), and equals compares every field.
 */
data class OcrSettings(
    val ocrType: OcrType = OcrType.AGR_L,
    val ctRatedPrimary: Double = 1000.0,
    val ratedCurrent: Double = 1000.0,
    val ltCurrentScale: Double = 1.0,
    val ltTimeScale: Double = 10.0,
    val stCurrentScale: Double = 4.0,
    val stTimeScale: Double = 0.3,
    val stI2tEnabled: Boolean = false,
    val instCurrentScale: Double = 10.0,
    val instMcrMode: Boolean = false,
    val gfCurrentScale: Double = 0.3,
    val gfTimeScale: Double = 0.3,
    val gfI2tEnabled: Boolean = false,
    val npRatedCurrent: Double = 500.0,
    val ptaCurrentScale: Double = 0.9,
    val ptaTimeScale: Double = 60.0,
    val hotColdMode: Boolean = false
)
