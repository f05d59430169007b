package com.qualemex.relayapp.ui.transformer

/**
 * notes defaults to empty, so callers without remarks can omit it.
 */
data class VectorGroupTestData(
    val name: String,
    val category: VectorGroupCategory,
    val clockNumber: Int,
    val phaseShiftDegrees: Int,
    val hvWinding: String,
    val lvWinding: String,
    val setupInstructions: List<String>,
    val conditions: List<TestCondition>,
    val notes: String = ""
)
