/*
 * Drives the app's navigation from the Home screen. For each tile, walk scrolls to it, taps it,
 * checks the route on top of the back stack and that the screen's header text is shown, then
 * presses Back and expects "home" on top again. The first test uses the graph openNavGraph builds.
 * The second sets up its own three-route NavHost, so the gated destinations get a licence state
 * that holds their features. Each step waits for idle before reading the NavHostController,
 * because navigation and recomposition have only settled then.
 */
package com.qualemex.relayapp.navigation

import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualemex.relayapp.MainActivity
import com.qualemex.relayapp.licensing.LicenseState
import com.qualemex.relayapp.openNavGraph
import com.qualemex.relayapp.ui.theme.BtsTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** From Home, each tile's route shows its screen's header, and Back returns to Home. */
@RunWith(AndroidJUnit4::class)
class RouteWalkTest {
    /**
     * Launches MainActivity; the tests then navigate within it or replace its content.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun walk(nav: NavHostController, tiles: List<Triple<String, String, String>>) {
        for ((tile, route, header) in tiles) {
            // Home scrolls, so the tile is brought into the composed area before it is clicked.
            rule.onNode(hasScrollAction()).performScrollToNode(hasText(tile))
            // Takes the first match, so a tile whose text matches more than one node still gets a
            // single click target.
            rule.onAllNodesWithText(tile)[0].performClick()
            rule.waitForIdle()
            assertEquals(route, nav.currentBackStackEntry?.destination?.route)
            // Uses fetchSemanticsNodes rather than an assertion, so a failure reports the missing
            // header as its message.
            assertTrue(header, rule.onAllNodesWithText(header).fetchSemanticsNodes().isNotEmpty())
            rule.onNodeWithContentDescription("Back").performClick()
            rule.waitForIdle()
            // Back must pop straight to Home before the next tile is tried, otherwise every later
            // route check starts from the wrong screen.
            assertEquals("home", nav.currentBackStackEntry?.destination?.route)
        }
    }

    @Test fun everyTileOpensItsScreenAndBackReturnsHome() {
        val nav = rule.openNavGraph("home")
        walk(nav, listOf(
            Triple("IDMT Calculator", "idmt", "IDMT Calculator"),
            Triple("VIP200", "vip200", "VIP200"),
            Triple("VIP300", "vip300", "VIP300"),
            Triple("CT", "ct", "Current Transformer"),
            Triple("Transformer", "transformer", "Transformer Calculator"),
            Triple("HV Test", "hvcable", "HV Test"),
            Triple("Cables", "cables", "Cables"),
            Triple("Bolt Torque", "torque", "Bolt Torque Values"),
            Triple("TLF Selector", "tlf", TLF_HEADER),
            Triple("LV Breakers", "lvcb", "LV Breakers"),
            Triple("Curve ID", "curveid", "Curve Identifier"),
            Triple("Power", "power", "Power Calculator"),
            Triple("Relays", "relays", "Relays"),
        ))
        // Forum is not in the tile list, so its route is pushed directly and only its title and
        // Back are checked.
        nav.navigate("forum")
        rule.waitForIdle()
        rule.onNodeWithText("Forum").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForIdle()
        assertEquals("home", nav.currentBackStackEntry?.destination?.route)
    }

    @Test fun gatedTilesOpenWithTheirFeature() {
        // A licence whose feature set names both gated routes; every destination below is given
        // this same state.
        val state = mutableStateOf<LicenseState>(LicenseState.Licensed("Ada", Long.MAX_VALUE, setOf("relaywiring", "neders")))
        lateinit var nav: NavHostController
        // setContent must run on the UI thread; nav is assigned during composition, so it is read
        // only after waitForIdle.
        rule.runOnUiThread {
            rule.activity.setContent {
                BtsTheme {
                    nav = rememberNavController()
                    NavHost(nav, startDestination = "home") {
                        composable("home") { entry -> with(HomeDestination(nav, state)) { Content(entry) } }
                        // Relay wiring is drawn through Render, which takes the composable's own
                        // scope, while the other two use Content inside with.
                        composable("relaywiring") { entry -> RelayWiringRoute(nav, state).Render(this, entry) }
                        composable("neders") { entry -> with(NedersDestination(nav, state)) { Content(entry) } }
                    }
                }
            }
        }
        rule.waitForIdle()
        walk(nav, listOf(
            Triple("Relay Wiring", "relaywiring", RELAY_WIRING_HEADER),
            Triple("NEDERS", "neders", "NEDERS"),
        ))
    }

    /**
     * Header texts kept as constants; each equals its tile's label, so the tile lookup and the
     * header check match the same text.
     */
    private companion object {
        const val TLF_HEADER = "TLF Selector"
        const val RELAY_WIRING_HEADER = "Relay Wiring"
    }
}
