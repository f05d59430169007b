/*
 * Drives the VIP200, VIP300 and relay chooser screens: the tests enter settings and a fault
 * current, then read back the trip stage and time. Chips sit in horizontally scrolling rows.
 * Fields are found by their label text, and dials are stepped by their ▶ arrows, counted in screen
 * order. Every check is an exact text match.
 */
package com.qualemex.relayapp.vip

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onLast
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class VipScreensTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // performScrollTo moves only the closest scroll parent, so the chip's row is brought into view first.
    private fun chip(text: String) {
        val m = hasText(text) and hasClickAction()
        // Of the scrollable nodes holding the chip, the last in tree order is the innermost one,
        // the chip's own row.
        rule.onAllNodes(hasScrollAction() and hasAnyDescendant(m)).onLast().performScrollTo()
        click(rule.onNode(m))
    }
    private fun click(node: SemanticsNodeInteraction) { node.performScrollTo().performClick() }
    private fun field(label: String, text: String) = rule.onNodeWithText(label).performScrollTo().performTextReplacement(text)
    private fun shows(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    @Test fun vip200FaultCurrentGivesTimeAndStage() {
        rule.openNavGraph("vip200")
        chip("125 A")
        field("Is/Inc", "0.8")
        field("t/T", "0.1")
        // 0.8 × 125 A gives Is = 100 A, so 300 A is 3 × Is. Then 0.1 × 0.14 / (3^0.02 − 1) ≈ 0.630
        // s.
        field("Fault current I (A)", "300")
        // SI at 3 × Is with t/T 0.1.
        shows("Is = 100.0 A", "Stage: >", "0.630 s")

        // After the toggle, the 8× chip sets the high-set at 8 × 100 = 800 A, so 900 A trips on >>
        // in 25 ms.
        click(rule.onNode(isToggleable()))
        chip("8×")
        field("Fault current I (A)", "900")
        shows("Stage: >>", "0.025 s", "High-set at 800.0 A: 25 ms")

        field("Fault current I (A)", "110")
        shows("Stage: >", "No trip")
    }

    @Test fun vip200TestTableFollowsCurveAndTOverT() {
        rule.openNavGraph("vip200")
        field("Is/Inc", "0.8")
        field("t/T", "0.1")
        // At 10 × Is the standard inverse curve gives 0.1 × 0.14 / (10^0.02 − 1) ≈ 0.297 s.
        shows("32.0 A", "2.661 s", "1.003 s", "0.498 s", "t at 10 × Is: 0.297 s")
        chip("EI")
        // Extremely inverse at 10 × Is gives 0.1 × 80 / (10² − 1) ≈ 0.081 s.
        shows("DIP code 3", "11.594 s", "2.667 s", "0.533 s", "t at 10 × Is: 0.081 s")
        // Every time scales with t/T, so 0.2 doubles them: 11.594 s becomes 23.188 s.
        field("t/T", "0.2")
        shows("23.188 s", "5.333 s", "1.067 s", "t at 10 × Is: 0.162 s")
    }

    @Test fun vip300DialsAndFaultCurrent() {
        rule.openNavGraph("vip300")
        // Ringmaster 200/1, range 2: Is 20 A, DT, dial 0.05, DT pickup 1.0 × Is, high-set 3 × at 0.03 s.
        fun turn(dial: Int, steps: Int) = repeat(steps) { click(rule.onAllNodesWithText("▶")[dial]) }
        field("Fault current I (A)", "22")
        shows("Stage: >", "0.050 s", "Definite time: 0.050 s")
        turn(4, 1) // DT pickup 1.2 × Is = 24 A
        shows("No trip")
        // 60 A is 3 × Is, which reaches the high-set stage at 0.030 s.
        field("Fault current I (A)", "60")
        shows("Stage: >>", "0.030 s")
        turn(2, 2) // curve SI: T = 0.05 s at 10 × Is
        // T = 0.05 s at 10 × Is means TMS = 0.05 / 2.97 ≈ 0.0168. At 40 A, which is 2 × Is, the
        // curve gives 10.03 × 0.0168 ≈ 0.169 s.
        field("Fault current I (A)", "40")
        shows("Stage: >", "0.169 s", "Equivalent TMS: 0.0168")
        field("Fault current I (A)", "10")
        shows("Below the minimum operating current of 20 A", "No trip")
    }

    @Test fun pickRelayCurveAndSettingGivesTripTestTable() {
        rule.openNavGraph("relays")
        rule.onNodeWithText("20 A, 125 A").assertExists()
        chip("VI")
        field("t/T", "1")
        listOf("45.000 s", "13.500 s", "4.500 s").forEach { rule.onNodeWithText(it).assertExists() }

        chip("VIP300")
        rule.onNodeWithText("0.05, 0.07, 0.1, 0.15, 0.2, 0.3, 0.4, 0.6").assertExists()
        // DT: the time is dial × M at every multiple above the DT pickup.
        rule.onAllNodesWithText("0.050 s").assertCountEquals(3)
        chip("0.3")
        field("Multiplier M", "3")
        // With dial 0.3 and M 3, every tripping row reads 0.3 × 3 = 0.900 s.
        rule.onAllNodesWithText("0.900 s").assertCountEquals(3)
        chip("1.5")
        // After the 1.5 chip, one row no longer trips, leaving two 0.900 s rows and a No trip.
        rule.onAllNodesWithText("0.900 s").assertCountEquals(2)
        rule.onNodeWithText("No trip").assertExists()
    }
}
