/*
 * Immutable record pairing one voltage with two DC test levels and a duration.
 */
package com.qualemex.relayapp.ui.hvtest

data class CombinedTestData(
    val voltageKv: Double,
    val dcPhEKv: Double,
    val dcPhPhKv: Double,
    val durationMin: Int
)
