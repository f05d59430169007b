/*
 * Tests the transformer screen through MainActivity. It covers the calculator tab's full-load
 * currents and input hints, the vector group walkthrough with per-condition PASS and FAIL badges,
 * and state surviving an activity restart. Fields are addressed by position among the text fields
 * of the shown tab. Condition readings are addressed by position within the card that holds a
 * Condition N heading. The shows and badge helpers return booleans rather than asserting, so
 * several results can be combined with && inside one assertTrue.
 */
package com.qualemex.relayapp.ui.transformer

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualemex.relayapp.MainActivity
import com.qualemex.relayapp.openNavGraph
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The Transformer screen as NavGraph shows it ("transformer"). */
@RunWith(AndroidJUnit4::class)
class TransformerScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // Text fields of the shown tab, in screen order (calculator: power, prim kV, sec kV, prim A, sec A).
    private fun field(i: Int): SemanticsNodeInteraction =
        rule.onAllNodes(hasSetTextAction())[i].also { it.performScrollTo() }

    private fun type(i: Int, text: String) { field(i).performTextReplacement(text); rule.waitForIdle() }

    /**
     * Whole-text match only, so an expected result must equal the displayed node text exactly.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun click(text: String) {
        rule.onNodeWithText(text).performScrollTo().performClick(); rule.waitForIdle()
    }

    // Reading fields and PASS/FAIL badge of one condition card (the pager keeps a focused page composed).
    private fun inCard(cond: Int) = hasParent(hasAnyDescendant(hasText("Condition $cond")))

    private fun reading(cond: Int, i: Int, v: String) {
        rule.onAllNodes(hasSetTextAction() and inCard(cond))[i].performScrollTo().performTextReplacement(v)
        rule.waitForIdle()
    }

    private fun badge(cond: Int, text: String) =
        rule.onAllNodes(hasText(text) and inCard(cond)).fetchSemanticsNodes().isNotEmpty()

    private fun enterVoltages() { type(1, "11"); type(2, "0.433") }

    @Test fun fullLoadCurrentsFromPowerAndVoltages() {
        rule.openNavGraph("transformer")
        type(0, "1000"); enterVoltages()
        // 1000 kVA at 11 kV gives 1 000 000 / (√3 × 11 000) ≈ 52.49 A. At 0.433 kV it gives 1 000
        // 000 / (√3 × 433) ≈ 1333.4 A.
        assertTrue(shows("1.00 MVA") && shows("52.49 A") && shows("1333.4 A") && shows("433 V"))
        assertTrue(shows("3-Phase calculation"))
        click("MVA")
        assertTrue(shows("1000.00 MVA") && shows("52486.39 A") && shows("1333372.4 A"))
        click("1-Phase")
        // Single phase drops the √3 factor: 1 000 000 000 / 11 000 = 90 909.09 A.
        assertTrue(shows("90909.09 A") && shows("2309468.8 A") && shows("Single-phase calculation"))
    }

    @Test fun currentAndVoltagesGivePowerAndOtherCurrent() {
        rule.openNavGraph("transformer")
        enterVoltages(); type(3, "100")
        // Power comes back from the primary current: √3 × 11 000 × 100 ≈ 1.91 MVA. The secondary
        // current is 100 × 11 / 0.433 ≈ 2540.4 A.
        assertTrue(shows("1.91 MVA") && shows("100.00 A") && shows("2540.4 A"))
    }

    @Test fun commonSizeLoadsPowerInMva() {
        rule.openNavGraph("transformer")
        enterVoltages()
        click("2.5")
        // The size chip writes its value into the power field, and the results are then computed
        // in MVA.
        field(0).assert(hasText("2.5"))
        assertTrue(shows("2.50 MVA") && shows("131.22 A") && shows("3333.4 A"))
    }

    @Test fun missingInputsShowTheHint() {
        rule.openNavGraph("transformer")
        type(1, "11")
        assertTrue(shows("Enter at least two of: power + voltages, voltages + current"))
        type(2, "0.433")
        assertTrue(shows("Enter at least one current value (primary or secondary)"))
        assertFalse(shows("Full Load Current"))
    }

    @Test fun vectorGroupDyn11ConfirmedThenNot() {
        rule.openNavGraph("transformer")
        click("Vector Group")
        click("Star-Delta (YNd)")
        assertTrue(shows("YNd11"))
        click("Delta-Star (Dyn)")
        click("Dyn1")
        assertTrue(shows("30° (1 o'clock)"))
        click("Dyn11")
        assertTrue(shows("330° (11 o'clock)") && shows("HV: Delta (D)  |  LV: star (yn)"))
        assertTrue(shows("Connect 1U and 2u") && shows("Keep the neutral floating") && shows("Apply 3Φ voltage on HV side"))
        assertTrue(shows("Winding Diagram") && shows("Cond. 1 · Measure V₁U₂n"))

        // Condition 1: V1U2n + V2n1V = V1U1V; 2: V1W2v > V1W2w; 3: V1V2v = V1V2w (±5 %).
        listOf(listOf("230", "170", "400"), listOf("400", "300"), listOf("300", "290")).forEachIndexed { page, values ->
            values.forEachIndexed { i, v -> reading(page + 1, i, v) }
            // 230 + 170 = 400, 400 > 300, and 290 is within 5 % of 300, so every badge reads PASS.
            assertTrue(badge(page + 1, "PASS"))
            // The third card is the last, so Next is pressed only after the first two.
            if (page < 2) click("Next")
        }
        assertTrue(shows("VECTOR GROUP CONFIRMED"))

        // 250 against 300 is a gap of about 16.7 %, beyond 5 %, so condition 3 fails and the
        // overall verdict flips.
        reading(3, 1, "250")
        assertTrue(badge(3, "FAIL") && shows("VECTOR GROUP NOT CONFIRMED"))
        assertFalse(shows("VECTOR GROUP CONFIRMED"))
    }

    @Test fun tabAndInputsPersistAcrossRestart() {
        rule.openNavGraph("transformer")
        type(0, "1000"); enterVoltages()
        click("Vector Group")
        type(0, "230")

        // Recreation rebuilds the activity, so everything checked below must come back from saved
        // state.
        rule.activityRule.scenario.recreate()
        rule.openNavGraph("transformer")
        // The Vector Group tab is still the one shown, so its field 0 holds 230 while the
        // calculator keeps its own values.
        assertTrue(shows("Vector group verification test reference"))
        field(0).assert(hasText("230"))
        click("Calculator")
        field(0).assert(hasText("1000")); field(1).assert(hasText("11")); field(2).assert(hasText("0.433"))
        assertTrue(shows("52.49 A"))
    }
}
