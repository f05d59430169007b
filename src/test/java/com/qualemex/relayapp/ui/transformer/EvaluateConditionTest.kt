/*
 * Checks evaluateCondition's verdicts for each PassCriteriaCheck kind on plain lists of readings
 * addressed by index. A check returns true or false when its readings are usable. It returns null
 * when an index is out of range, when a reading is null, or when every value is zero.
 */
package com.qualemex.relayapp.ui.transformer

import com.qualemex.relayapp.ui.transformer.PassCriteriaCheck.Equals
import com.qualemex.relayapp.ui.transformer.PassCriteriaCheck.GreaterThan
import com.qualemex.relayapp.ui.transformer.PassCriteriaCheck.LessThan
import com.qualemex.relayapp.ui.transformer.PassCriteriaCheck.SumEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** evaluateCondition's rules (plain JUnit). */
class EvaluateConditionTest {

    @Test fun sumWithinFivePercentOfTheLargerSide() {
        // 230 + 170 = 400 against 390 leaves a gap of 10, 2.5 % of the larger 400, so it passes.
        // Against 370 the gap of 30 is 7.5 %, so it fails.
        assertEquals(true, evaluateCondition(listOf(230.0, 170.0, 390.0), SumEquals(0, 1, 2)))
        assertEquals(false, evaluateCondition(listOf(230.0, 170.0, 370.0), SumEquals(0, 1, 2)))
        // Exactly 5 % still passes; the third index is the total wherever it stands.
        assertEquals(true, evaluateCondition(listOf(100.0, 95.0, 5.0), SumEquals(1, 2, 0)))
        assertEquals(true, evaluateCondition(listOf(60.0, 100.0, 40.0), SumEquals(0, 2, 1)))
        // With every value at zero there is nothing to measure a percentage against, so no verdict
        // is given.
        assertEquals(null, evaluateCondition(listOf(0.0, 0.0, 0.0), SumEquals(0, 1, 2)))
        assertEquals(null, evaluateCondition(listOf(230.0, null, 400.0), SumEquals(0, 1, 2)))
        assertEquals(null, evaluateCondition(listOf(230.0, 170.0), SumEquals(0, 1, 2)))
    }

    @Test fun equalityWithinFivePercentEitherWay() {
        // A gap of 4 is 4 % of 100 whichever side holds it, while a gap of 6 is over the limit.
        assertEquals(true, evaluateCondition(listOf(100.0, 96.0), Equals(0, 1)))
        assertEquals(true, evaluateCondition(listOf(96.0, 100.0), Equals(0, 1)))
        assertEquals(false, evaluateCondition(listOf(100.0, 94.0), Equals(0, 1)))
        assertEquals(null, evaluateCondition(listOf(0.0, 0.0), Equals(0, 1)))
        assertEquals(null, evaluateCondition(listOf(100.0), Equals(0, 1)))
    }

    @Test fun greaterAndLessAreStrictAndFollowArgumentOrder() {
        assertEquals(true, evaluateCondition(listOf(400.0, 300.0), GreaterThan(0, 1)))
        assertEquals(false, evaluateCondition(listOf(400.0, 300.0), GreaterThan(1, 0)))
        assertEquals(false, evaluateCondition(listOf(300.0, 300.0), GreaterThan(0, 1)))
        // Unlike the tolerance checks, a zero reading is usable here.
        assertEquals(true, evaluateCondition(listOf(0.0, 1.0), LessThan(0, 1)))
        assertEquals(false, evaluateCondition(listOf(300.0, 300.0), LessThan(0, 1)))
        assertEquals(null, evaluateCondition(listOf(null, 1.0), LessThan(0, 1)))
    }
}
