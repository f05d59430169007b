/*
 * Drives the HV test screens by route, choosing dropdown options and checking the test voltages,
 * clause references and notes shown for each. The tabs switch between cables, switchgear and
 * transformers. The standard or DNO, the cable type, the nominal voltage and the purpose change
 * the figures. The VIDAR screen is reached from the switchgear tab and by its own route, and its
 * rating choice must survive an activity restart.
 */
package com.qualemex.relayapp.hvtest

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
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
class HvTestScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Opens the dropdown labelled [field] and picks [option] from its menu. */
    private fun pick(field: String, option: String) {
        // Opens the dropdown, then waits for the menu to compose.
        rule.onNodeWithText(field).performScrollTo().performClick()
        rule.waitForIdle()
        // The option text can appear both in the field and in the menu, so the last match, the
        // menu item, is clicked.
        rule.onAllNodesWithText(option).onLast().performScrollTo().performClick()
        rule.waitForIdle()
    }

    /**
     * A value may appear in several rows, so only the first match is required to exist.
     */
    private fun shows(vararg texts: String) = texts.forEach { rule.onAllNodesWithText(it).onFirst().assertExists() }

    @Test fun npgCableDcTest() {
        rule.openNavGraph("hvcable")
        pick("Cable type", "PILC / Paper")
        // Paper-insulated cable on the default 11 kV entry gives a 20 kV DC test and its clause
        // reference.
        shows("NPG 11 kV", "20 kV DC", "NSP 3.7.1.3 (BS 7870-4.10:2011 cl. 6.5, 80%)")
        rule.onNodeWithText("Duration").assertExists()
        pick("Cable type", "XLPE / Polymeric")
        shows("20 kV DC", "NSP 3.7.2.3 (BS 6626:2007 cl. C7.1.3, 80%)")
        pick("Nominal voltage", "66 kV")
        // At 66 kV there is no DC row, only AC/VLF figures.
        shows("NSP 3.7.2.8 — no DC row (VLF/AC only)", "66 kV rms / 94 kV peak", "72 kV rms")
    }

    @Test fun ieeeVlfForCableVoltage() {
        rule.openNavGraph("hvcable")
        pick("Standard / DNO", "IEEE 400.2-2024")
        // The voltage field starts at "11". Replacing it with 33 selects the 35 kV class, in line
        // with `ieeeClassFor(33.0)`.
        rule.onNodeWithText("11").performTextReplacement("33")
        shows("IEEE 35 kV class", "39 kV rms / 55 kV peak", "44 kV rms / 62 kV peak", "33 kV rms / 47 kV peak")
    }

    @Test fun switchgearAndTransformerTabs() {
        rule.openNavGraph("hvcable")
        rule.onNodeWithText("Switchgear").performClick()
        // The switchgear tab shows DC and AC test values and two insulation-resistance limits.
        shows("NPG 11 kV Switchgear", "20 kV DC", "16 kV rms", "> 4 GΩ", "> 150 MΩ")
        pick("DNO", "UKPN (UK Power Networks)")
        shows("22 kV rms", "16.5 kV rms", "Before and after AC test")
        rule.onNodeWithText("Transformers").performClick()
        // For the DNO already selected on the transformer tab, the screen states that no table is
        // held instead of showing figures.
        shows("No Ground Mounted transformer test table is held here: figures not given.")
        pick("DNO", "NPG (Northern Powergrid)")
        shows("20 kV DC", "16 kV", "> 150 MΩ", "500V DC")
        rule.onNodeWithText("Switchgear").performClick()
        rule.onNodeWithText("Cables").performClick()
        pick("Standard / DNO", "SSEN (Scottish & Southern)")
        shows("No cable test table is held here: figures not given.")
    }

    @Test fun openVidarAndReadARating() {
        rule.openNavGraph("hvcable")
        rule.onNodeWithText("Switchgear").performClick()
        rule.onNodeWithText("Open VIDAR").performScrollTo().performClick()
        rule.waitForIdle()
        // The default rating is 12 kV, with a 40 kV DC test.
        shows("Vacuum Interrupter DC Integrity Test", "12 kV — IEC 62271-1", "40 kV DC", "≥ 10 µA")
        pick("Rating (kV AC) / Standard", "36 kV — IEC 62271-1")
        // At 36 kV only the below-voltage note applies; at 7.2 kV only the isolation note does.
        shows("60 kV DC", "VIDAR below required voltage (Note 4)")
        rule.onNodeWithText("May need isolating from ground (Note 1)").assertDoesNotExist()
        pick("Rating (kV AC) / Standard", "7.2 kV — IEC 62271-1")
        shows("25 kV DC", "May need isolating from ground (Note 1)")
        rule.onNodeWithText("VIDAR below required voltage (Note 4)").assertDoesNotExist()
    }

    @Test fun vidarChoicePersists() {
        rule.openNavGraph("vidar")
        pick("Rating (kV AC) / Standard", "24 kV — IEC 62271-1")
        // After recreation, reopening the route must show the 24 kV choice and its 60 kV DC
        // figure.
        rule.activityRule.scenario.recreate()
        rule.openNavGraph("vidar")
        shows("24 kV — IEC 62271-1", "60 kV DC")
    }

    @Test fun purposeFactorScalesDnoFigures() {
        rule.openNavGraph("hvcable")
        pick("Cable type", "PILC / Paper")
        pick("Purpose", "Post Repair")
        // Post Repair scales the 20 kV DC commissioning figure by 0.8, giving 16 kV, and labels
        // the factor.
        shows("16 kV DC", "× 0.8 (Post Repair)")
        pick("Purpose", "Commissioning (Acceptance)")
        shows("20 kV DC")
        // Going back to commissioning removes every "× 0.8" label.
        rule.onNodeWithText("× 0.8", substring = true).assertDoesNotExist()
        pick("Standard / DNO", "ENWL (Electricity North West)")
        pick("Purpose", "Post Maintenance")
        // A different DNO's Post Maintenance figures are checked as shown on screen.
        shows("13.6 kV", "8 kV", "DC, 1 min")
    }
}
