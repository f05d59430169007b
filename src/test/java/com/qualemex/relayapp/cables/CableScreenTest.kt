/*
 * Drives the Cables screen through the test rule. Each test opens the NavGraph at the cables
 * route, picks a tab by its text and checks the texts that tab shows. The helpers scroll a node
 * into view before clicking it, so options low on a long tab can still be reached. pick clicks a
 * dropdown's label before clicking the option, so the option has to be on screen by then.
 */
package com.qualemex.relayapp.cables

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualemex.relayapp.MainActivity
import com.qualemex.relayapp.openNavGraph
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The Cables screen as NavGraph shows it: one test per tab's job. */
@RunWith(AndroidJUnit4::class)
class CableScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun click(text: String, substring: Boolean = false) =
        rule.onNodeWithText(text, substring = substring).performScrollTo().performClick()

    private fun pick(label: String, option: String) { click(label); click(option) }

    private fun exists(text: String, substring: Boolean = false) =
        rule.onNodeWithText(text, substring = substring).assertExists()

    @Test fun calcsRating() {
        rule.openNavGraph("cables")
        // XLPE SWA multicore, 3/4 cores, method C by default; 90 °C terminals give table 4E4A.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        // 95 mm² shows the table's 289 A as it stands, since both factors are still 1.0 at the
        // default ambient and grouping.
        pick("CSA (Cross-Sectional Area)", "95")
        exists("289.0 A")
        exists("Table 4E4A", substring = true)
        pick("Ambient Air Temperature", "40 °C")
        pick("Circuits Grouped Together", "3 circuits")
        exists("184.1 A")                           // 289 × 0.91 × 0.70
        // 70 °C terminals: rated from the PVC table 4D4A with the PVC factors.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        exists("140.7 A")                           // 231 × 0.87 × 0.70
        exists("Table 4D4A", substring = true)
    }

    @Test fun calcsSize() {
        rule.openNavGraph("cables")
        click("Size from Current")
        // The field is found by its label text. performTextInput adds to what is already there, so
        // the later changes use replacement instead.
        rule.onNodeWithText("Required Current — Ib or In (A)").performTextInput("150")
        exists("50 mm²")                            // 4D4A C34: 35 mm² carries 125 A, 50 mm² 151 A
        rule.onNodeWithText("Required Current — Ib or In (A)").performTextReplacement("1000")
        // A substring match, because the message carries more text after the current.
        exists("No size in Table 4D4A carries 1000 A", substring = true)
        rule.onNodeWithText("Required Current — Ib or In (A)").performTextReplacement("")
        // An empty field gives the prompt instead of a size.
        exists("Enter the required current to find the smallest size.")
    }

    @Test fun cableIdCardExpands() {
        rule.openNavGraph("cables")
        click("Cable ID")
        // The card's sections are absent until the card is clicked.
        rule.onNodeWithText("NOTE").assertDoesNotExist()
        click("XLPE 11 kV — single-core / Triplex")
        exists("Copper wire screen ≥35 mm²")
        exists("CONSTRUCTION (inside out)")
        listOf("IDENTIFY", "ERA", "NOTE").forEach { exists(it) }
        exists("Hard, slippery red MDPE", substring = true)
        exists("Triplex — three single-cores twisted together", substring = true)
    }

    @Test fun glandsAndPersistence() {
        rule.openNavGraph("cables")
        click("Glands")
        click("4")
        pick("Conductor CSA", "35 mm²")
        exists("CW 32")
        exists("M32 entry thread")
        exists("23.7 – 33.9 mm")
        exists("1.6 – 2.0 mm")
        click("Unarmoured (A2)")
        rule.onNodeWithText("Overall diameter").performTextInput("70")
        exists("Above the A2 75 range", substring = true)
        // 18.5 mm falls inside A2 25's window of 11.1–20.0 mm.
        rule.onNodeWithText("Overall diameter").performTextReplacement("18.5")
        exists("A2 25")
        exists("Cable OD window 11.1 – 20.0 mm")
        // Recreating the activity runs MainActivity's start again, so the NavGraph is set up anew.
        // The checks then show that the tab and the diameter were kept without being entered
        // again.
        rule.activityRule.scenario.recreate()
        rule.openNavGraph("cables")
        // The Glands tab and its inputs come back.
        exists("18.5")
        exists("A2 25")
    }

    @Test fun quickLookup() {
        rule.openNavGraph("cables")
        click("Quick Lookup")
        // The lookup opens on a table with AWG rows, before any table is picked.
        exists("4/0 AWG")
        exists("107.2")
        // Switching the table changes the heading text.
        click("SWA XLPE")
        exists("Table 4E4A — SWA 3/4-core, XLPE 90 °C (A)")
        exists("304")                               // 95 mm², method E, 3/4-core
    }

    /**
     * This tab holds only a message.
     */
    @Test fun spikingSaysNoDataHeld() {
        rule.openNavGraph("cables")
        click("Spiking")
        exists("No cartridge data is held", substring = true)
    }

    @Test fun faults() {
        rule.openNavGraph("cables")
        click("Faults")
        // With the first voltage selected, the > 5 km length shows that no figures are held.
        click("> 5 km")
        exists("No fault-location figures are held for < 5 kV, cable > 5 km.")
        pick("System Voltage", "15…25 kV")
        // 15…25 kV offers no > 5 km length, and its message leaves out the length.
        rule.onNodeWithText("> 5 km").assertDoesNotExist()
        exists("No fault-location figures are held for 15…25 kV.")
        exists("TDR2050")
        // The longest length lists two more instruments.
        pick("Cable Length", "> 100 km")
        exists("Teleflex VX-PT V2")
        exists("Teleflex RDR")
    }

    @Test fun hvTestingOpensTheHvTestScreen() {
        val nav = rule.openNavGraph("cables")
        click("HV Testing")
        click("Open HV Test")
        rule.waitForIdle()
        // The click navigates the same controller, so its current route names the destination.
        assertEquals("hvcable", nav.currentBackStackEntry?.destination?.route)
        rule.onNodeWithText("Voltage lookup").assertExists()
    }
}
