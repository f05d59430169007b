/*
 * Checks the bolt torque screen. The Nm/ft·lb toggle converts every value by 0.7376 and keeps its
 * choice, and a row tap selects only that row. Manufacturer chips swap the table and persist, and
 * numbers print with "." in any locale. reopen recreates the activity and opens the torque route
 * again, so anything shown afterwards was restored rather than left on screen.
 */
package com.qualemex.relayapp.torque

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualemex.relayapp.MainActivity
import com.qualemex.relayapp.openNavGraph
import java.util.Locale
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TorqueScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun reopen() {
        rule.activityRule.scenario.recreate()
        rule.openNavGraph("torque")
    }

    @Test fun unitToggleConvertsEveryValueAndPersists() {
        rule.openNavGraph("torque")
        // Starts in Nm, with each class column labelled by its unit.
        rule.onNodeWithText("8.8 Class (Nm)").assertExists()
        rule.onNodeWithText("24").assertExists()            // M8, class 8.8
        rule.onNodeWithText("ft·lb").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("10.9 Class (ft·lb)").assertExists()
        // 24 Nm × 0.7376 = 17.70, shown with one decimal.
        rule.onNodeWithText("17.7").assertExists()          // 24 Nm
        rule.onNodeWithText("24").assertDoesNotExist()
        // 75 × 0.7376 = 55.32; two Genie Evo rows carry 75 Nm.
        rule.onAllNodesWithText("55.3 ft·lb").assertCountEquals(2)   // Genie Evo 75 Nm
        reopen()
        // The unit survives recreation.
        rule.onNodeWithText("8.8 Class (ft·lb)").assertExists()
        rule.onNodeWithText("Nm").performClick()
        rule.waitForIdle()
        // Back in Nm, the M8 value reads 24 again.
        rule.onNodeWithText("24").assertExists()
    }

    @Test fun tappingARowHighlightsItAndTappingAgainClears() {
        rule.openNavGraph("torque")
        // isSelectable narrows the match to the row, not other nodes saying M8.
        val m8 = rule.onNode(hasText("M8") and isSelectable())
        m8.performScrollTo().assertIsNotSelected()
        m8.performClick().assertIsSelected()
        val m10 = rule.onNode(hasText("M10") and isSelectable())
        m10.performScrollTo().performClick().assertIsSelected()
        // Selecting M10 clears M8, so at most one row is selected.
        m8.assertIsNotSelected()
        // A second tap on the selected row clears it.
        m10.performClick().assertIsNotSelected()
    }

    @Test fun manufacturerChipsShowThatMakersTorquesAndPersist() {
        rule.openNavGraph("torque")
        // Genie Evo shows in two places by default.
        rule.onAllNodesWithText("Genie Evo").assertCountEquals(2)
        rule.onNodeWithText("ABB").performScrollTo().performClick()
        rule.waitForIdle()
        // The ABB chip lists its ZX0.2 rows and hides Genie Evo.
        rule.onAllNodesWithText("ZX0.2").assertCountEquals(4)
        rule.onNodeWithText("Busbar Nuts (2500A)").assertExists()
        rule.onNodeWithText("70 Nm").assertExists()
        rule.onNodeWithText("Genie Evo").assertDoesNotExist()
        reopen()
        // The chosen maker is restored after recreation.
        rule.onNodeWithText("Busbar Nuts (2500A)").assertExists()
        rule.onNodeWithText("Schneider").performScrollTo().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("M12 Cable & Busbar").assertExists()
    }

    /** Formatting: whole values lose ".0", 1000 and over lose decimals, "." whatever the locale. */
    @Test fun numberTextIsLocaleIndependent() {
        // GERMANY formats decimals with a comma; finally restores the default so later tests keep
        // theirs.
        val saved = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            rule.openNavGraph("torque")
            rule.onAllNodesWithText("75 Nm").assertCountEquals(2)
            rule.onNodeWithText("2.9").assertExists()       // M4 8.8, one decimal
            // Values of 1000 and over print with no decimals.
            rule.onNodeWithText("1450").assertExists()      // M27 10.9
            rule.onNodeWithText("ft·lb").performClick()
            rule.waitForIdle()
            rule.onNodeWithText("2.1").assertExists()       // 2.9 × 0.7376 = 2.139
            rule.onNodeWithText("1070").assertExists()      // 1450 × 0.7376 = 1069.5
            rule.onNodeWithText("1453").assertExists()      // 1970 × 0.7376 = 1453.1
            rule.onNodeWithText("723.6").assertExists()     // M24 10.9: 981 × 0.7376 = 723.59
        } finally {
            Locale.setDefault(saved)
        }
    }
}
