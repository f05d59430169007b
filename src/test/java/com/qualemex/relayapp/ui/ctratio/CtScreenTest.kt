/*
 * Checks the CT hub screens. The ratio card converts between primary and secondary current. The
 * clamp meter card turns a voltage reading into meter and primary current, or predicts the reading
 * for a given current. The polarity tab gives a verdict for each combination, and the rules tests
 * cover the prompts and range warnings. The ratio and clamp cards both have Primary and Secondary
 * fields, so the helpers take an index, 0 for ratio and 1 for clamp, and they replace text rather
 * than append it so each value stands alone.
 */
package com.qualemex.relayapp.ui.ctratio

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualemex.relayapp.MainActivity
import com.qualemex.relayapp.openNavGraph
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CtScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** The [i]th text field labelled [label] (the ratio card comes before the clamp card). */
    private fun field(label: String, i: Int = 0) =
        rule.onAllNodes(hasSetTextAction() and hasText(label))[i].performScrollTo()

    private fun type(label: String, text: String, i: Int = 0) = field(label, i).performTextReplacement(text)

    /**
     * Excludes text fields, so a chip or button is tapped and not a field whose label holds the
     * same text.
     */
    private fun tap(text: String) =
        rule.onNode(hasText(text) and hasClickAction() and !hasSetTextAction()).performScrollTo().performClick()

    /** The CT hub's tabs sit above the scrolling content. */
    private fun tab(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()

    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()

    @Test fun ratioAndPrimarySecondaryConversion() {
        rule.openNavGraph("ct")
        // 400 A to 1 A is shown as 400:1.
        type("Primary", "400"); type("Secondary", "1")
        shows("400:1")
        type("Primary Current (A)", "200")
        // 200 / 400 = 0.5 A, shown to four places.
        field("Secondary Current (A)").assert(hasText("0.5000"))
        type("Secondary Current (A)", "2")
        // 2 × 400 = 800 A, shown to two places.
        field("Primary Current (A)").assert(hasText("800.00"))
    }

    @Test fun commonRatioChipFillsBothFields() {
        rule.openNavGraph("ct")
        tap("400/5")
        field("Primary").assert(hasText("400"))
        field("Secondary").assert(hasText("5"))
        // 400 / 5 = 80.
        shows("80:1")
    }

    @Test fun clampCheckReadingAndOverRangeWarning() {
        rule.openNavGraph("ct")
        // Index 1 sets the clamp card's ratio to 400:1.
        type("Primary", "400", 1); type("Secondary", "1", 1)
        type("Voltage (V or mV)", "50")          // 2A range: 10 mA per mV
        // 50 mV × 10 mA = 500 mA on the meter, and × 400 = 200 A primary.
        shows("500.0 mA"); shows("200.0 A")
        rule.onNodeWithText("Current exceeds 2A range").assertDoesNotExist()
        type("Voltage (V or mV)", "2500")        // 25 A through a 20 A range
        // 2500 mV gives 25 A on the meter, and × 400 = 10000 A, shown alongside the warning.
        shows("Current exceeds 2A range"); shows("10000 A")
    }

    @Test fun clampPredictShowsBothScales() {
        rule.openNavGraph("ct")
        tap("Predict Reading")
        type("Expected Primary Current (A)", "100")   // 200:1, 2A range -> 0.5 A -> 50 mV
        shows("50.0 mV"); shows("= 0.0500 V on the volts scale")
    }

    @Test fun polarityVerdictIsReversedXorStarOnS1() {
        rule.openNavGraph("ct")
        tab("Polarity")
        // The default flow and star point give the standard verdict.
        shows("Standard Configuration")
        tap("P2 → P1")
        // Reversed flow alone reverses the current.
        shows("Reverse Power Flow — Current Reversed")
        tap("Star on S1")
        // Reversed flow with star on S1 is two reversals, which cancel.
        shows("Both Reversed — Cancels Out (Normal)")
        tap("P1 → P2")
        // Star on S1 alone reverses the current.
        shows("Star Point Moved to S1 — Current Reversed")
    }

    // ── Rules ────────────────────────────────────────────────────────────────

    @Test fun ratioPartsMustBeAboveZero() {
        rule.openNavGraph("ct")
        type("Secondary", "0")
        // A zero secondary hides both the ratio and the conversion.
        shows("Enter a CT secondary current above 0 to see the ratio")
        shows("Enter the CT ratio above to convert between primary and secondary current")
        // An empty clamp primary blocks only the primary reading.
        type("Primary", "", 1)
        type("Voltage (V or mV)", "50")
        shows("Enter a clamp CT primary current above to see the meter reading")
        shows("500.0 mA")                        // the meter amps need no ratio
    }

    @Test fun clampRangeLimitsAndVoltsRule() {
        rule.openNavGraph("ct")
        // Each range: exactly at its limit no warning, just above it the warning.
        for ((range, atLimit) in listOf("200mA" to "1000", "2A" to "2000", "20A" to "1200")) {
            tap(range)
            type("Voltage (V or mV)", atLimit)
            rule.onNodeWithText("Current exceeds $range range").assertDoesNotExist()
            type("Voltage (V or mV)", (atLimit.toInt() + 1).toString())
            shows("Current exceeds $range range")
        }
        // Under 10 is volts: 0.5 V = 500 mV = 50 A on the 20A range; 10 stays 10 mV = 1 A.
        type("Voltage (V or mV)", "0.5"); shows("50.00 A")
        type("Voltage (V or mV)", "10"); shows("1.000 A")
        // Predict: 3000 A at 200:1 = 15 A = 150 mV here; on the 2A range 1500 mV, then over range.
        tap("Predict Reading")
        type("Expected Primary Current (A)", "3000")
        shows("150.0 mV")
        tap("2A")
        // On the 2A range, 15 A at 10 mA per mV is 1500 mV, shown as 1.500 V with the mV form
        // beside it; 1500 is within the 2000 limit.
        shows("1.500 V"); shows("= 1500 mV on the millivolts scale")
        rule.onNodeWithText("Current exceeds 2A range").assertDoesNotExist()
        // 5000 / 200 = 25 A = 2500 mV, which is above the 2000 limit.
        type("Expected Primary Current (A)", "5000")
        shows("Current exceeds 2A range")
    }
}
