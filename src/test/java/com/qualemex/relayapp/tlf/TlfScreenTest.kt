/*
 * Checks the TLF screen's phase fault and earth fault views. The default selection shows a
 * computed row, and picking another voltage, rating and CT brings up the full set of cards. A CT
 * too small for the load shows No Data instead. pick drives each dropdown by its label and waits
 * for idle between opening it and choosing an option.
 */
package com.qualemex.relayapp.tlf

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualemex.relayapp.MainActivity
import com.qualemex.relayapp.openNavGraph
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TlfScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Opens the dropdown labelled [label] and picks [option]. */
    private fun pick(label: String, option: String) {
        // hasClickAction picks the dropdown itself, not other text carrying its label.
        rule.onNode(hasText(label) and hasClickAction()).performClick()
        rule.waitForIdle()
        rule.onNodeWithText(option).performClick()
        rule.waitForIdle()
    }

    @Test fun phaseFaultShowsTheRowsCardsOrNoData() {
        rule.openNavGraph("tlf")
        // 11 kV, 200 kVA, 50/5: a row without notes.
        rule.onNodeWithText("10.5 A").assertExists()
        // A row without notes gets no Warning card.
        rule.onNodeWithText("Warning").assertDoesNotExist()
        pick("System voltage", "6.6 kV")
        pick("Transformer rating", "800 kVA")
        pick("CT ratio", "100/5")
        for (card in listOf("TLF Rating", "Transformer Data", "Fault Clearance", "Discrimination", "Warning", "Notes")) {
            rule.onNodeWithText(card).assertExists()
        }
        rule.onNodeWithText("70.0 A").assertExists()     // 800 / (√3 · 6.6)
        rule.onNodeWithText("3.50 A").assertExists()     // 70.0 × 5 / 100 in the TLF
        pick("CT ratio", "50/5")
        // 800 kVA at 6.6 kV is 70.0 A, more than a 50 A primary, so there is no row.
        rule.onNodeWithText("No Data").assertExists()
        rule.onNodeWithText("TLF Rating").assertDoesNotExist()
        // The Notes card stays even when there is no data.
        rule.onNodeWithText("Notes").assertExists()
    }

    @Test fun earthFaultShowsItsCards() {
        rule.openNavGraph("tlf")
        rule.onNodeWithText("Earth Fault").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Earth Fault Notes").assertExists()
        // Earth fault hides the phase fault cards.
        rule.onNodeWithText("Configuration").assertDoesNotExist()
        rule.onNodeWithText("TLF Rating").assertDoesNotExist()
    }
}
