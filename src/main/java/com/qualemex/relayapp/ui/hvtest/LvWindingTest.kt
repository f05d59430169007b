/*
 * Immutable record of a test voltage, a duration and three integer megohm thresholds.
 */
package com.qualemex.relayapp.ui.hvtest

data class LvWindingTest(
    val testVoltageKv: Double,
    val durationMin: Int,
    val passNewMOhm: Int,
    val passAgedMOhm: Int,
    val passMinMOhm: Int
)
