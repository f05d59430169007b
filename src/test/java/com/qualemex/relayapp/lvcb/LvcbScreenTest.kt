/*
 * Tests the LV breaker screen: test tables for electronic and thermomagnetic trip units, the
 * tolerance card, and the OCR checker's voltage bands. Breakers are set up by choosing frame, trip
 * unit and rating from dropdowns, then the setting menus. Results are asserted by text presence,
 * through a helper that returns false instead of failing. The checker is reached from its
 * manufacturer tab and verified by its nav route before use.
 */
package com.qualemex.relayapp.lvcb

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualemex.relayapp.MainActivity
import com.qualemex.relayapp.openNavGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LvcbScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Counts matching nodes, so absent text gives false and can be combined in a single assertion.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Opens the dropdown labelled [label] and picks [option]. */
    private fun pick(label: String, option: String) {
        // Opens the labelled dropdown and taps the option, which is scrolled into view first.
        rule.onNodeWithText(label).performScrollTo().performClick()
        rule.onNodeWithText(option).performScrollTo().performClick()
        rule.waitForIdle()
    }

    /**
     * Opens the screen, then picks frame, trip unit and rating in that order.
     */
    private fun breaker(frame: String, unit: String, rating: String) {
        rule.openNavGraph("lvcb")
        pick("Frame", frame)
        pick("Trip Unit", unit)
        pick("Rating (In)", rating)
    }

    private fun openOcrChecker() {
        // Keeps the returned nav controller so the test can confirm the button led to the checker
        // route.
        val nav = rule.openNavGraph("lvcb")
        rule.onNodeWithText("Terasaki").performClick()
        rule.onNodeWithText("Open OCR Checker").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals("terasaki_ocr_checker", nav.currentDestination?.route)
    }

    @Test fun electronicUnitTestTable() {
        breaker("Tmax T4 (250/320A)", "PR222DS/P-LSIG (LSIG)", "250A")
        // I1 0.50 × 250 A sets Ir to 125 A. The "131 A" row is 1.05 × 125 = 131.25 A, rounded.
        pick("I1 (×In)", "0.50 × In = 125A")
        pick("t1 (@6×I1)", "6.0s")
        pick("I2 (×I1)", "4.0 × I1 = 500A")
        pick("I3 (×In)", "8.0 × In = 2000A")
        // 3 × Ir = 375 A: L = 6 s · (6/3)² = 24 s, ±10%; 8 × Ir: S at t2 0.1 s, ±10% with a 10 ms floor.
        assertTrue(shown("131 A") && shown("375 A") && shown("24 s") && shown("21.6–26.4 s"))
        assertTrue(shown("90–110 ms") && shown("I2 ±10%") && shown("I3 ±10%"))

        rule.onNodeWithText("Custom multiple (× Ir)").performScrollTo().performTextInput("5")
        // 5 × Ir = 625 A. L time 6 × (6/5)² = 8.64 s, and ±10 % gives 7.776–9.504 s, shown as
        // 7.78–9.50 s.
        assertTrue(shown("5 × Ir (custom)") && shown("625 A") && shown("7.78–9.50 s"))

        // The switch has no text of its own, so it is located through its sibling label.
        rule.onNode(isToggleable() and hasAnySibling(hasText("Single-phase bands (degraded)")))
            .performScrollTo().performClick()
        rule.waitForIdle()
        // Degraded single-phase bands widen the S tolerance to ±20 %, so 100 ms becomes 80–120 ms.
        assertTrue(!shown("90–110 ms") && shown("80–120 ms"))

        rule.onNodeWithText("× In").performScrollTo().performClick()
        rule.waitForIdle()
        // With multiples expressed against In, 1.05 × 250 A = 262.5 A shows as 263 A, and the
        // Ir-based 131 A row is gone.
        assertTrue(shown("1.05 × In") && shown("263 A") && !shown("131 A"))
    }

    @Test fun thermomagneticUnitRows() {
        breaker("Tmax T1 (160A)", "TMD (Adjustable Ir) (LI)", "100A")
        // The thermomagnetic unit's I3 is fixed at 10 × In, which is 1000 A for a 100 A rating.
        assertTrue(shown("Fixed: I3 = 1000A (10 × In)"))
        // 2 × Ir: thermal 150/(2² − 1) = 50 s; 10 × Ir = I3: magnetic 30 ms in the ±20% band.
        assertTrue(shown("Thermal") && shown("50 s") && shown("bimetal — no band"))
        assertTrue(shown("Magnetic") && shown("30 ms") && shown("I3 ±20%") && shown("inst."))
    }

    @Test fun toleranceCardOfTheTripUnit() {
        breaker("Tmax T4 (250/320A)", "PR221DS-LS/I (LSI)", "100A")
        assertTrue(shown("1.05 – 1.30 × I1 (T2), 1.1 – 1.30 (T4–T6)") && shown("Source: Tmax cat. 1SDC210015D0202"))
        assertTrue(shown("L ±10% (≤6In) / ±20%; S ±10%; I ±10% (T2 ±20%)"))
        // Amp labels round: 100 A × 0.58 is 58 A, not 57 A.
        pick("I1 (×In)", "0.58 × In = 58A")
        // In doubles, 0.58 × 100 is 57.99999999999999, so a truncating label would read 57 A.
        assertTrue(shown("0.58 × In = 58A") && !shown("0.58 × In = 57A"))
    }

    @Test fun terasakiOcrCheckerBands() {
        openOcrChecker()
        rule.onNodeWithText("AGR-L Type").performClick()
        rule.onNodeWithText("LT P.U").performScrollTo().performClick()
        rule.onNodeWithText("LT current scale").performScrollTo().performTextReplacement("2")
        rule.waitForIdle()
        // 0.15 V × 2² = 0.6 V, band 1.05–1.2 ×, primary = V × 1000 A / 0.15.
        assertTrue(shown("0.6300 – 0.7200 V") && shown("0.6750 V") && shown("4200 – 4800 A"))
        assertTrue(shown("1. Select LT P.U on FUNCTION switch"))

        rule.onNodeWithText("ST T").performScrollTo().performClick()
        rule.onNodeWithText("ST time tsd (s)").performScrollTo().performTextReplacement("0.4")
        rule.waitForIdle()
        // A short-time delay of 0.4 s gives a band of 0.4 ± 0.06 s.
        assertTrue(shown("0.34 – 0.46 s"))
        // The step list follows the chosen function, so the long-time pickup instruction
        // disappears.
        assertFalse(shown("1. Select LT P.U on FUNCTION switch"))
    }

    @Test fun voltsAmpsConversion() {
        openOcrChecker()
        rule.onNodeWithText("Checker output (V)").performScrollTo().performTextInput("0.3")
        rule.onNodeWithText("Primary current (A)").performScrollTo().performTextInput("500")
        rule.waitForIdle()
        // Volts to amps: 0.3 × 1000/0.15 = 2000 A. Amps to volts: 500 × 0.15/1000 = 0.0750 V.
        assertTrue(shown("2000 A") && shown("0.0750 V"))
    }
}
