package com.qualemex.relayapp.ui.transformer

/**
 * Keep criteriaSummary text matching passCriteria, which actually decides PASS or FAIL.
 */
data class TestCondition(
    val conditionNumber: Int,
    val measurements: List<TestMeasurement>,
    val criteriaSummary: String,
    /** Structured check used to evaluate PASS/FAIL. */
    val passCriteria: PassCriteriaCheck
)
