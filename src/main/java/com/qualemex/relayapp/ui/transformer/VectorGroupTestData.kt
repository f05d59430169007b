package com.qualemex.relayapp.ui.transformer

/**
 * alternateConnection defaults to empty, so callers without remarks can omit it.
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
)
