/*
 * Drives the curve-identification screen through the Android Compose test rule, typing test points
 * and checking the ranked results. Text fields are found by position among all editable nodes. The
 * TMS field comes first, followed by a multiple and a time for each row. The expected ranking is
 * computed with `CurveIdLogic.identifyCurve` from the same points, so the UI is checked against
 * the logic rather than a fixed list.
 */
package com.qualemex.relayapp.curveid

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualemex.relayapp.MainActivity
import com.qualemex.relayapp.calculations.CurveIdLogic
import com.qualemex.relayapp.openNavGraph
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CurveIdScreenTest {
    /**
     * Launches the main activity for each test; `openNavGraph` then picks the screen by route.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // Field 0 is the TMS; then each row holds I/Is and its time.
    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index]

    /**
     * Searches the unmerged tree so text inside merged cards and table rows can still be matched.
     */
    private fun node(text: String) = rule.onNodeWithText(text, useUnmergedTree = true)

    /** Three points read off the SI curve at TMS 0.1: 2×, 5× and 10×. */
    private val siPoints = listOf(2.0 to "1.003", 5.0 to "0.428", 10.0 to "0.297")

    private fun enterSiPoints() {
        // Row i writes its multiple to field 1 + 2i and its time to field 2 + 2i. `toString`
        // renders 2.0 as "2.0", which the key-filter test relies on. Each field is scrolled to
        // first because lower rows may be off screen.
        siPoints.forEachIndexed { i, (m, t) ->
            field(1 + 2 * i).performScrollTo().performTextReplacement(m.toString())
            field(2 + 2 * i).performScrollTo().performTextReplacement(t)
        }
    }

    @Test fun siPointsGiveSiWithTheTopFive() {
        rule.openNavGraph("curveid")
        field(0).performTextReplacement("0.1")
        enterSiPoints()
        node("SI - Standard Inverse").assertExists()
        node("All Curves Ranked").assertExists()
        // Only the first five ranked curves may appear, so every curve after them must be absent
        // from the screen.
        val ranked = CurveIdLogic.identifyCurve(
            siPoints.map { (m, t) -> CurveIdLogic.TestPoint(m, t.toDouble()) }, 0.1
        )
        ranked.take(5).forEach { node(it.curve.displayName).assertExists() }
        ranked.drop(5).forEach { node(it.curve.displayName).assertDoesNotExist() }
        // Best-match card and the SI table row.
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Text, listOf(AnnotatedString("Excellent"))), useUnmergedTree = true)
            .assertCountEquals(2)
    }

    @Test fun unknownTmsRowsAndKeyFilter() {
        rule.openNavGraph("curveid")
        // The first toggle switches to unknown-TMS mode. The points were read at TMS 0.1, so the
        // estimate must show 0.100.
        rule.onAllNodes(isToggleable())[0].performClick()
        enterSiPoints()
        node("Estimated TMS: 0.100").assertExists()

        // A non-numeric key is dropped; the digits stay.
        field(1).performTextInput("x")
        // After typing "x" into a field holding "2.0", the text must still be exactly "2.0".
        field(1).assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("2.0")))

        node("Add Test Point").performScrollTo().performClick()
        // Four rows give 1 + 2 × 4 = 9 editable fields, and each row has its own Delete button.
        rule.onAllNodes(hasSetTextAction()).assertCountEquals(1 + 2 * 4)
        rule.onAllNodesWithContentDescription("Delete").assertCountEquals(4)
        rule.onAllNodesWithContentDescription("Delete")[3].performScrollTo().performClick()
        rule.onAllNodes(hasSetTextAction()).assertCountEquals(1 + 2 * 3)
        // The last row cannot be deleted.
        repeat(2) { rule.onAllNodesWithContentDescription("Delete")[0].performScrollTo().performClick() }
        // With one row left, no Delete button is offered. Fewer than two points replaces the
        // results with the prompt.
        rule.onAllNodesWithContentDescription("Delete").assertCountEquals(0)
        node("Enter at least 2 test points to identify the curve").assertExists()
    }
}
