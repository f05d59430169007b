/*
 * Bundles expected figures and instruction text for one test function.
 */
package com.qualemex.relayapp.ui.lvcb

/**
 * Only the time bounds are nullable, and they default to null when omitted.
 */
data class TestResult(
    val function: TestFunction,
    val expectedOutputLow: Double,
    val expectedOutputHigh: Double,
    val expectedOutputMidpoint: Double,
    val expectedPrimaryLow: Double,
    val expectedPrimaryHigh: Double,
    // Time fields - optional
    val expectedTimeLow: Double? = null,
    val expectedTimeHigh: Double? = null,
    val testStepsEn: List<String>,
    val setupRequirements: List<String>,
    val notes: List<String>
)
