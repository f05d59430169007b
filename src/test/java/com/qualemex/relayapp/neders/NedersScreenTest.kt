/*
 * Exercises the NEDERS screen end to end against StubServer. It covers downloading the archive
 * with progress, searching, browsing by maker and type, deleting, failed and corrupt downloads,
 * state kept across recreation, and the licence gate. Each test goes through open, which mounts a
 * two-route NavHost with a licence the test builds and navigates to "neders". downloaded then
 * fetches the stub archive and waits for its summary line. Because Neders holds parsed data
 * statically, reset deletes it before every test, and the server is stopped after each one.
 */
package com.qualemex.relayapp.neders

import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualemex.relayapp.MainActivity
import com.qualemex.relayapp.licensing.LicenseState
import com.qualemex.relayapp.navigation.NedersDestination
import com.qualemex.relayapp.ui.neders.Neders
import com.qualemex.relayapp.ui.theme.BtsTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.StubServer

// Tall enough that the whole pane is composed, so what is absent is really absent.
@Config(qualifiers = "h1600dp")
@RunWith(AndroidJUnit4::class)
class NedersScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * An empty folder; used as the server root, it has no archive to serve.
     */
    @get:Rule val temp = TemporaryFolder()

    // Neders keeps the parsed archive in a static field: its own delete clears it with the file.
    @Before fun reset() = Neders.delete(rule.activity)
    /**
     * Runs even when a test fails midway, so each test starts its own server fresh.
     */
    @After fun stopServer() = StubServer.stop()

    /**
     * Counts matching nodes instead of asserting, so it can be used inside waitUntil and negated
     * with !.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Polls for up to 10 000 ms, for text that only appears after network work.
     */
    private fun await(text: String) = rule.waitUntil(10_000) { shown(text) }
    private fun scrollTo(text: String) = rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))
    /**
     * Scrolls first because the pane scrolls and only composed nodes can be clicked.
     */
    private fun tap(text: String) { scrollTo(text); rule.onNodeWithText(text).performClick(); rule.waitForIdle() }

    /** Home, then "neders" through NedersDestination, with a licence the test builds. */
    private fun open(features: Set<String> = setOf("neders")): NavHostController {
        // The feature set decides whether the gated route opens; the rest of the licence is fixed.
        val lic = mutableStateOf<LicenseState>(LicenseState.Licensed("Ada", Long.MAX_VALUE, features))
        lateinit var nav: NavHostController
        rule.runOnUiThread {
            rule.activity.setContent {
                BtsTheme {
                    nav = rememberNavController()
                    // Home is a bare Text, so the gate test can see that navigation stayed there.
                    NavHost(nav, "home") {
                        composable("home") { Text("Home") }
                        composable("neders") { entry -> with(NedersDestination(nav, lic)) { Content(entry) } }
                    }
                }
            }
        }
        rule.waitForIdle()
        // nav is only set once the graph has composed, so navigation waits for idle first.
        rule.runOnUiThread { nav.navigate("neders") }
        rule.waitForIdle()
        return nav
    }

    private fun downloaded() {
        StubServer.start()
        open()
        rule.onNodeWithText("Download NEDERS archive").performClick()
        // The stub archive has 8 records under 3 makers; once this line shows, download and parse
        // are done.
        await("8 records · 3 manufacturers")
    }

    private fun search(q: String) {
        // Replacement clears the field first, so each search starts from an empty query.
        rule.onNodeWithText("Search all records").performTextReplacement(q)
        // Moves the test clock 300 ms on, so anything the screen holds back for that long after
        // typing has run before idling.
        rule.mainClock.advanceTimeBy(300)
        rule.waitForIdle()
    }

    @Test fun firstVisitDownloadsWithProgress() {
        StubServer.start()
        open()
        assertTrue(shown("Archive not downloaded"))
        // Freezing the clock lets the first frame after the click be seen before the download
        // ends.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Download NEDERS archive").performClick()
        rule.mainClock.advanceTimeByFrame()
        assertTrue(shown("Starting download…"))
        // Before any size is known, the progress bar has no range.
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        // The clock runs again so the download can finish.
        rule.mainClock.autoAdvance = true
        await("8 records · 3 manufacturers")
        assertTrue(Neders.isInstalled(rule.activity))
    }

    @Test fun searchCaptionsJumpAndSlash() {
        downloaded()
        search("breaker trip")
        // Terms are ANDed, so "breaker trip" matches one record, captioned by its maker and type.
        assertTrue(shown("1 match") && shown("Acme Switchgear · Circuit breaker|VX-12"))
        // Tapping the record's "SOP" label jumps to its maker and type.
        rule.onNodeWithText("SOP").performClick()
        rule.waitForIdle()
        // Scoped to the maker and type, query cleared.
        assertTrue(shown("Circuit breaker|VX-12 · 2 records · 2 with restrictions"))
        assertTrue(shown("Acme Switchgear") && !shown("1 match"))
        search("11/33kV")
        // After the jump, a new query still searches all records, and "/" is matched as typed.
        assertTrue(shown("2 matches") && shown("Borealis Electric · Transformer|TX-500"))
    }

    @Test fun makerTypeSummaryCardsChipsAndBanner() {
        downloaded()
        rule.onNodeWithText("Manufacturer").performClick()
        rule.onNodeWithText("Acme Switchgear").performClick()
        rule.waitForIdle()
        assertTrue(shown("Acme Switchgear types with operational restrictions"))
        // Each type of the maker is listed with a count.
        assertTrue(shown("Circuit breaker|VX-12 · 2") && shown("Ring main unit|RM-3 · 1"))
        tap("Circuit breaker|VX-12 · 2")
        assertTrue(shown("1 SOP on record - check before operating"))
        // A card opens to its details, ISO dates shown dd/MM/yyyy.
        assertFalse(shown("01/03/2021"))
        tap("VX-12 vacuum circuit breaker")
        assertTrue(shown("Incident date") && shown("01/03/2021") && shown("11 kV"))
        // The DIN 1 chip filters the list to DIN records, which hides the SOP card.
        tap("DIN 1")
        assertFalse(shown("VX-12 vacuum circuit breaker"))
        // Any type: the record listed under both types shows once.
        tap("Any type")
        assertTrue(shown("Acme Switchgear · all types · 4 records · 2 with restrictions"))
        // The shared record appears as one node, although it is filed under both VX-12 and RM-3.
        assertEquals(1, rule.onAllNodesWithText("Shared spring mechanism (VX-12, RM-3)").fetchSemanticsNodes().size)
        // The banner points to generic records, and tapping it switches to that maker.
        tap("1 restricted record under All manufacturers (generic)")
        assertTrue(shown("All manufacturers (generic) · all types · 1 record · 1 with restrictions"))
    }

    @Test fun deleteNotFoundAndCorruptArchive() {
        downloaded()
        tap("Delete downloaded archive")
        assertTrue(shown("Download NEDERS archive") && !Neders.isInstalled(rule.activity))
        // The server answers 404: the error line, and the button back.
        StubServer.stop()
        StubServer.start(temp.root)
        rule.onNodeWithText("Download NEDERS archive").performClick()
        await("download failed - check connection and retry")
        assertTrue(shown("Download NEDERS archive"))

        // A saved archive that can't be read offers a re-download, which replaces it.
        StubServer.stop()
        StubServer.start()
        // Deleting first clears any parsed archive held in memory; unreadable text is then written
        // where the archive lives.
        Neders.delete(rule.activity)
        Neders.file(rule.activity).apply { parentFile!!.mkdirs(); writeText("{ not json") }
        // Opening again makes the screen read the file anew.
        open()
        await("the saved archive could not be read - download it again")
        rule.onNodeWithText("Re-download archive").performClick()
        await("8 records · 3 manufacturers")
        // The file now parses to 8 records, so the bad file was overwritten.
        assertEquals(8, Neders.parse(Neders.file(rule.activity).readText()).recs.size)
    }

    @Test fun lastMakerAndTypePersist() {
        downloaded()
        search("tap changer")
        rule.onNodeWithText("DIN").performClick()
        rule.waitForIdle()
        assertTrue(shown("Transformer|TX-500 · 2 records · 1 with restrictions"))
        // Recreation drops the content set by open, so the graph is mounted again and must restore
        // Transformer|TX-500 under Borealis Electric.
        rule.activityRule.scenario.recreate()
        open()
        await("Transformer|TX-500 · 2 records · 1 with restrictions")
        assertTrue(shown("Borealis Electric"))
    }

    @Test fun licenceGate() {
        // Without the feature, navigating to neders leaves Home on top.
        val nav = open(emptySet())
        assertEquals("home", nav.currentDestination?.route)
        assertTrue(shown("Home"))
        // A second open, this time with the feature, replaces the content and lands on the screen.
        val licensed = open()
        assertEquals("neders", licensed.currentDestination?.route)
        assertTrue(shown("NEDERS") && shown("Archive not downloaded"))
    }
}
