/*
 * Tests the IDMT calculator screen by entering CT primary, Is and TMS, then checking the table of
 * multiples, the secondary and primary currents, and the trip times. Two toggles matter: the first
 * sets whether Is is entered as secondary or primary, and the second switches between TMS entry
 * and T at 10 × Is. The remaining tests check the custom multiple with its accuracy-range note,
 * the definite-time layout, and the prompt that names the first missing input.
 */
package com.qualemex.relayapp.idmt

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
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
class IdmtScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Uses the unmerged tree so that single texts inside merged table rows can be matched.
     */
    private fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        rule.onNodeWithText(text, substring = substring, useUnmergedTree = true)

    private fun type(label: String, value: String) {
        // Finds the field by its label text and replaces its whole content.
        rule.onNodeWithText(label).performScrollTo().performTextReplacement(value)
    }

    private fun click(text: String) {
        node(text).performScrollTo().performClick()
    }

    // Is Sec/Pri is the first switch, TMS/T entry the second.
    private fun switch(index: Int) = rule.onAllNodes(isToggleable())[index]

    /** SI, CT 400/1, Is 1.0 A secondary, TMS 0.1. */
    private fun fillSi() {
        rule.openNavGraph("idmt")
        type("CT Primary (A)", "400")
        type("Is Setting (A)", "1.0")
        type("TMS (0.025 - 1.2)", "0.1")
    }

    @Test fun siTableWithIsOnBothSides() {
        fillSi()
        // Is of 1.0 A on a CT with a 400 A primary gives 400 A on the primary side.
        node("1.000 A").assertExists()
        node("400.0 A").assertExists()
        listOf("1.3", "2.0", "4.0", "8.0", "10.0", "20.0").forEach { node("$it ×Is").assertExists() }
        // Injection at 1.3× and 20×, secondary with the primary beneath.
        node("1.300 A").assertExists(); node("(520.0 A)").assertExists()
        node("20.000 A").assertExists(); node("(8000 A)").assertExists()
        // SI at 1.3 × Is: 0.14/(1.3^0.02 − 1) × 0.1 ≈ 2.66 s, shown as "2.7 s". At 10 × Is, 0.297
        // s shows as "0.30 s".
        listOf("2.7 s", "1.0 s", "0.50 s", "0.33 s", "0.30 s", "0.23 s").forEach { node(it).assertExists() }
        // Is typed as primary: the secondary follows from the ratio.
        switch(0).performScrollTo().performClick()
        // With Is entered on the primary side, 200 A over a 400 A primary gives 0.500 A secondary.
        type("Is Setting (A)", "200")
        node("0.500 A").assertExists()
        node("200.0 A").assertExists()
    }

    @Test fun schneiderTEntryConvertsBothWays() {
        fillSi()
        switch(1).performScrollTo().performClick()
        node("T at 10×Is (s)").assertExists()
        // TMS 0.1 converts to T = 0.2971 s, the SI time at 10 × Is, and the field is prefilled
        // with it.
        rule.onNode(hasSetTextAction() and hasText("0.2971")).assertExists()
        node("T at 10×Is = 0.2971 s").assertExists()
        node("0.30 s").assertExists() // same TMS, same table
        switch(1).performClick()
        // Toggling back converts T to TMS, giving exactly 0.1000.
        rule.onNode(hasSetTextAction() and hasText("0.1000")).assertExists()
        node("TMS = 0.1000").assertExists()
        node("Entry: TMS").assertExists()
        // Definite time has no T entry: the switch and its strip are gone.
        switch(1).performClick()
        click("Definite Time (DT)")
        // Definite time leaves only the Is toggle.
        rule.onAllNodes(isToggleable()).assertCountEquals(1)
        node("10x Is").assertDoesNotExist()
        type("Definite Time (s)", "0.5")
        // The DT table still runs up to 20 × Is.
        node("20.0 ×Is").assertExists()
    }

    @Test fun customMultipleAndRangeNote() {
        fillSi()
        type("Enter ×Is", "5")
        // At 5 × Is the SI time is 0.428 s, shown as 0.43 s, with no range note.
        node("0.43 s").assertExists()
        node("Outside the declared accuracy range", substring = true).assertDoesNotExist()
        type("Enter ×Is", "25")
        node("0.21 s").assertExists()
        // At 25 × Is, 0.14/(25^0.02 − 1) × 0.1 ≈ 0.21 s. This lies outside the declared accuracy
        // range, so the note appears.
        node("Outside the declared accuracy range", substring = true).assertExists()
    }

    @Test fun missingInputNamesTheFirstGap() {
        rule.openNavGraph("idmt")
        // Each prompt names the first empty input in screen order: CT primary, then Is, then the
        // time setting.
        node("Enter a CT primary current to see trip times").assertExists()
        type("CT Primary (A)", "400")
        node("Enter a pickup setting (Is) to see trip times").assertExists()
        type("Is Setting (A)", "1")
        node("Enter a time setting (TMS) to see trip times").assertExists()
        switch(1).performScrollTo().performClick()
        // The prompt follows the entry mode, T or TMS, and changes again for definite time.
        node("Enter a time setting (T) to see trip times").assertExists()
        click("Definite Time (DT)")
        node("Enter a definite time to see trip times").assertExists()
        // No table rows are shown until the definite time is entered.
        node("1.3 ×Is").assertDoesNotExist()
    }
}
