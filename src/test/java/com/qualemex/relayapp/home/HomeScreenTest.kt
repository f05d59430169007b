/*
 * Checks the home tile grid, the route from the licence screen to home, the theme toggle, and the
 * update footer. Some tests call `HomeScreen` directly with a chosen feature set and a recording
 * navigation callback. Others go through the app's nav graph. Tiles are reached by scrolling the
 * single scrollable container, because tiles that are not yet in view cannot be asserted.
 */
package com.qualemex.relayapp.home

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualemex.relayapp.MainActivity
import com.qualemex.relayapp.openNavGraph
import com.qualemex.relayapp.ui.home.HomeScreen
import com.qualemex.relayapp.ui.theme.BtsTheme
import com.qualemex.relayapp.ui.theme.BtsThemeMode
import com.qualemex.relayapp.ui.theme.BtsThemeState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Tiles expected whatever features are granted.
     */
    private val core = listOf(
        "IDMT Calculator", "VIP200", "VIP300", "CT", "Transformer", "HV Test", "Cables",
        "Bolt Torque", "TLF Selector", "LV Breakers", "Curve ID", "Power", "Relays",
    )

    /**
     * Replaces the activity content with the home screen alone, with a fixed user name. This
     * bypasses navigation and licensing. Each tile tap passes its route string to `onNavigate`.
     */
    private fun showHome(features: Set<String>, onNavigate: (String) -> Unit = {}) = rule.runOnUiThread {
        rule.activity.setContent { BtsTheme { HomeScreen("Ada", onNavigate, features) } }
    }

    /**
     * Counts matching nodes instead of asserting, so an absent title gives false rather than
     * failing the test.
     */
    private fun exists(title: String) =
        rule.onAllNodes(hasText(title)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Needs exactly one scrollable node on screen, and scrolls it until a node with that text is
     * composed.
     */
    private fun scrollTo(title: String) =
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(title))

    @Test fun gridShowsCoreTilesAndGrantedOnes() {
        val routes = mutableListOf<String>()
        showHome(emptySet()) { routes += it }
        core.forEach { scrollTo(it); rule.onNodeWithText(it).assertExists() }
        scrollTo("Field Toolbox v1.15.0")
        // With an empty feature set the gated tiles must be missing, even after scrolling to the
        // footer.
        assertEquals(false, exists("Relay Wiring") || exists("NEDERS"))
        scrollTo("Bolt Torque")
        rule.onNodeWithText("Bolt Torque").performClick()
        // Tapping the torque tile must report exactly one route, "torque".
        assertEquals(listOf("torque"), routes)

        // The feature keys "relaywiring" and "neders" each unlock one extra tile.
        showHome(setOf("relaywiring", "neders"))
        scrollTo("Relay Wiring"); rule.onNodeWithText("Relay Wiring").assertExists()
        scrollTo("NEDERS"); rule.onNodeWithText("NEDERS").assertExists()
    }

    @Test fun navGraphStartsAtLicenceAndShowsHomeWhenOpened() {
        // With no route the graph opens on the licence screen; the "home" route shows the tile
        // grid.
        rule.openNavGraph()
        rule.onNodeWithText("License Required").assertExists()
        rule.openNavGraph("home")
        rule.onNodeWithText("IDMT Calculator").assertExists()
    }

    @Test fun themeToggleCyclesAndSurvivesRestart() {
        rule.openNavGraph("home")
        val start = BtsThemeState.mode
        val order = BtsThemeMode.entries
        repeat(3) { i ->
            rule.onNodeWithContentDescription("Theme: ${BtsThemeState.mode.name.lowercase()}").performClick()
            rule.waitForIdle()
            // Each click moves to the next `BtsThemeMode` entry, wrapping after the third.
            assertEquals(order[(start.ordinal + i + 1) % 3], BtsThemeState.mode)
        }
        rule.onNodeWithContentDescription("Theme: ${BtsThemeState.mode.name.lowercase()}").performClick()
        val chosen = BtsThemeState.mode
        // The restarted activity loads the saved mode itself.
        rule.activityRule.scenario.recreate()
        assertEquals(chosen, BtsThemeState.mode)
    }

    @Test fun updateFooterChecksWithoutHanging() {
        showHome(emptySet())
        scrollTo("Field Toolbox v1.15.0")
        rule.onNodeWithText("Field Toolbox v1.15.0").assertExists()
        rule.onNodeWithText("Check for updates").performClick()
        // Waits up to 15 s for the "Checking…" label to go, then expects the button to be back.
        rule.waitUntil(15_000) { !exists("Checking…") }
        rule.onNodeWithText("Check for updates").assertExists()
    }
}
