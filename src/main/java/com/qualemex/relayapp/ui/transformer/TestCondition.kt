package com.qualemex.relayapp.ui.transformer

/**
 * Keep passCriteria text matching criteriaCheck, which actually decides PASS or FAIL.
 */
data class TestCondition(
    val conditionNumber: Int,
    val measurements: List<TestMeasurement>,
    val passCriteria: String,
    /** Structured check used to evaluate PASS/FAIL. */
    val criteriaCheck: PassCriteriaCheck
)
