package com.qualemex.relayapp.ui.transformer

/**
 * alternateConnection defaults to empty, so callers without remarks can omit it.
 * The data builds it under the constructor's names; the screen reads the names below them.
 */
data class VectorGroupTestData(
    val vectorGroup: String,
    val category: VectorGroupCategory,
    val clockPosition: Int,
    val clockAngle: Int,
    val primaryConnection: String,
    val secondaryConnection: String,
    val testSetupSteps: List<String>,
    val conditions: List<TestCondition>,
    val alternateConnection: String = ""
) {
    val name: String get() = vectorGroup
    val clockNumber: Int get() = clockPosition
    val phaseShiftDegrees: Int get() = clockAngle
    val hvWinding: String get() = primaryConnection
    val lvWinding: String get() = secondaryConnection
    val setupInstructions: List<String> get() = testSetupSteps
    val notes: String get() = alternateConnection
}
