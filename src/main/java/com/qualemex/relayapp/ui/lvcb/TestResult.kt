package com.qualemex.relayapp.ui.lvcb

/**
 * Time settings may be null; leaving them out means the list arguments after them must be passed
 * by name.
 */
data class TestResult(
    val testFunction: TestFunction,
    val outputVoltageMin: Double,
    val outputVoltageMax: Double,
    val outputVoltageCentre: Double,
    val equivalentCurrentMin: Double,
    val equivalentCurrentMax: Double,
    // Time fields - optional
    val timeSettingMin: Double? = null,
    val timeSettingMax: Double? = null,
    val testProcedure: List<String>,
    val requiredSettingChanges: List<String>,
    val notes: List<String>
)
