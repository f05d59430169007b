package com.qualemex.relayapp.calculations

/**
 * Maps share keys. In the shown sensors, minOperatingPhase equals each key's first isRanges value.
 */
data class Vip300Sensor(
    val name: String,
    val ctRatio: Int,
    val isRanges: Map<Int, List<Double>>,  // Phase relay ranges
    val iosRanges: Map<Int, List<Double>>, // Earth fault ranges
    val minOperatingPhase: Map<Int, Int>
)
