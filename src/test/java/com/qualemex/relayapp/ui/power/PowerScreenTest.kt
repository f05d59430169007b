/*
 * Drives the power calculator through MainActivity's compose tree by typing into fields and
 * tapping mode buttons, then checks the formatted results. The screen recomputes as soon as text
 * changes, with no submit step. Fields are found by their trailing unit or label text. The power
 * factor field is the exception: it is taken by position, so a layout that reorders the fields
 * breaks typePf first. The restart test also covers the CT screen, whose inputs must survive the
 * same activity recreation.
 */
package com.qualemex.relayapp.ui.power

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
class PowerScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** A field found by its trailing text: "V", "A", the power unit, "RMS" or "Peak". */
    private fun type(trailing: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(trailing)).performScrollTo().performTextReplacement(text)

    /** The power factor field has no trailing text: it is the third field in either solve mode. */
    private fun typePf(text: String) =
        rule.onAllNodes(hasSetTextAction())[2].performScrollTo().performTextReplacement(text)

    /**
     * Text fields are excluded because a field carrying the same text would match too, and onNode
     * fails when more than one node matches. After a unit change, for example, the power field's
     * trailing text becomes MVA.
     */
    private fun tap(text: String) =
        rule.onNode(hasText(text) and hasClickAction() and !hasSetTextAction()).performScrollTo().performClick()

    /** The CT hub's tabs sit above the scrolling content. */
    private fun tab(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()

    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    private fun absent(text: String) = rule.onNodeWithText(text).assertDoesNotExist()

    @Test fun powerFromLineOrPhaseVoltageAndSinglePhase() {
        rule.openNavGraph("power")
        type("V", "400"); type("A", "100"); typePf("0.9")
        shows("62.35 kW")                        // √3 × 400 × 100 × 0.9
        tap("Phase (L-N)")
        type("V", "230.94")                      // 400 / √3
        shows("62.35 kW")
        tap("Single Phase")
        type("V", "400")
        shows("36.00 kW")                        // 400 × 100 × 0.9
    }

    @Test fun currentFromPowerUnitsRmsPeakAndMissingInput() {
        rule.openNavGraph("power")
        type("V", "400"); typePf("0.9")
        tap("Current (I)")
        type("kW", "10")
        shows("16.04 A")                         // 10 kW / (√3 × 400 × 0.9)
        tap("W")
        // The value 10 is now read as watts, one thousandth of the kW case: 0.01604 A, shown to
        // three decimals.
        shows("0.016 A")
        tap("MVA")
        shows("14.434 kA")                       // 10 MVA / (√3 × 400): no PF
        // Clearing the voltage removes the whole result, heading and value, rather than showing
        // zero or an error.
        type("V", "")
        absent("Current")
        absent("14.434 kA")
        // The RMS and peak fields update each other, and the one typed last drives the other. 230
        // RMS gives 230 × √2 ≈ 325.27, and 100 peak gives 100 / √2 ≈ 70.71.
        type("RMS", "230")
        shows("325.27")
        type("Peak", "100")
        shows("70.71"); absent("325.27")
        type("RMS", "10")
        shows("14.14"); absent("70.71")
    }

    @Test fun ctAndPowerInputsPersistAcrossRestart() {
        rule.openNavGraph("ct")
        rule.onAllNodes(hasSetTextAction() and hasText("Primary"))[0].performTextReplacement("400")
        tab("Polarity")
        tap("Star on S1")
        rule.openNavGraph("power")
        tap("Single Phase")
        tap("Current (I)")
        type("kW", "7.5")
        rule.waitForIdle()                       // let the save effect run before the restart
        rule.activityRule.scenario.recreate()
        rule.openNavGraph("ct")
        shows("Star Point Moved to S1 — Current Reversed")
        tab("Ratio")
        shows("400:1")
        rule.openNavGraph("power")
        // Voltage Type is expected to be absent once Single Phase comes back after the restart.
        absent("Voltage Type")
        // A field trailing kW exists only in the current-solving mode, so this also shows that
        // mode was restored, holding 7.5.
        rule.onNode(hasSetTextAction() and hasText("kW")).assert(hasText("7.5"))
    }

    // ── Rules ────────────────────────────────────────────────────────────────

    @Test fun powerFactorRangeAndSinglePhaseCurrent() {
        rule.openNavGraph("power")
        val pfError = "Power factor must be between 0 and 1 (exclusive 0→1 inclusive)"
        type("V", "230"); type("A", "10")
        for (pf in listOf("1.2", "0")) {
            typePf(pf)
            shows(pfError); absent("Power")
        }
        // An empty factor counts as missing, not invalid, so neither the error nor a result
        // appears.
        typePf("")
        absent(pfError); absent("Power")
        typePf("1")
        shows("3.98 kW")                         // √3 × 230 × 10 × 1
        // Single phase: I = P / (V × PF) from real power; apparent power takes no PF.
        tap("Single Phase"); tap("Current (I)")
        typePf("0.9")
        // 2070 W / (230 V × 0.9) = 2070 / 207 = 10.00 A.
        type("kW", "2.07")
        shows("10.00 A")
        tap("MVA")
        // Apparent power needs no factor: 0.23 MVA / 230 V = 1000 A, shown as 1.000 kA.
        type("MVA", "0.23")
        shows("1.000 kA")
    }
}
