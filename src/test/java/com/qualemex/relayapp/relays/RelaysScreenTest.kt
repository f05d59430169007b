package com.qualemex.relayapp.relays

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onLast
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RelaysScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // performScrollTo moves only the closest scroll parent, so the chip's row is brought into view first.
    private fun chip(text: String) {
        val m = hasText(text) and hasClickAction()
        rule.onAllNodes(hasScrollAction() and hasAnyDescendant(m)).onLast().performScrollTo()
        click(rule.onNode(m))
    }
    private fun click(node: SemanticsNodeInteraction) { node.performScrollTo().performClick() }
    private fun field(label: String, text: String) = rule.onNodeWithText(label).performScrollTo().performTextReplacement(text)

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
        rule.onAllNodesWithText("0.900 s").assertCountEquals(3)
        chip("1.5")
        rule.onAllNodesWithText("0.900 s").assertCountEquals(2)
        rule.onNodeWithText("No trip").assertExists()
    }
}
