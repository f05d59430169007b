package com.qualemex.relayapp.ui.transformer

/**
 * Describes how measured values are compared to produce PASS / FAIL.
 */
sealed class PassCriteriaCheck {
    /**
     * Operands are plain Ints; for GreaterThan and LessThan, swapping a and b reverses the result.
     */
    data class GreaterThan(val a: Int, val b: Int) : PassCriteriaCheck()
    data class LessThan(val a: Int, val b: Int) : PassCriteriaCheck()
    data class Equals(val a: Int, val b: Int) : PassCriteriaCheck()
    data class SumEquals(val a: Int, val b: Int, val sum: Int) : PassCriteriaCheck()
}
