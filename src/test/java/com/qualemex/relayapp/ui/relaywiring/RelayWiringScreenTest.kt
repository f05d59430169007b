/*
 * Runs the relay wiring route inside a NavHost built by the test, under a licence state the test
 * supplies, and drives it the way a user would: downloading, browsing and searching the library.
 * Each test first wipes the library directory, any leftover relaylib.tmp and DdbLibrary's cache.
 * It then either installs the sample files by copying them or lets the screen download them from
 * StubServer. Text lookups wait up to ten seconds because downloads and file reads finish after
 * the click returns. Absence checks do not wait, so they follow a positive check that has already
 * seen the screen update. The server is stopped after every test.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualemex.relayapp.MainActivity
import com.qualemex.relayapp.licensing.LicenseState
import com.qualemex.relayapp.navigation.RelayWiringRoute
import com.qualemex.relayapp.ui.theme.BtsTheme
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.StubServer

/**
 * The Robolectric qualifier on this class sets a 411 dp wide, 1600 dp tall screen, giving the
 * screens more room before scrolling is needed.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class RelayWiringScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val temp = TemporaryFolder()

    /**
     * A getter, so rule.activity is read again at each use.
     */
    private val ctx get() = rule.activity

    @Before fun reset() {
        // The library lives in filesDir and the DDB families in a static cache: start from neither.
        RelayLibrary.dir(ctx).deleteRecursively()
        File(ctx.filesDir, "relaylib.tmp").deleteRecursively()
        DdbLibrary.clearCache()
    }

    @After fun stopServer() = StubServer.stop()

    /** The relaywiring route in a NavHost of our own, under a licence naming [features]. */
    private fun open(features: Set<String> = setOf("relaywiring")): NavHostController {
        // This is assigned during composition. The first waitForIdle below ensures it is set
        // before navigate reads it, since reading a lateinit early throws.
        lateinit var nav: NavHostController
        // Only the feature set varies between tests; routeNeedsTheFeature passes one without
        // relaywiring.
        val lic = mutableStateOf<LicenseState>(LicenseState.Licensed("Tester", 4_102_444_800L, features))
        rule.runOnUiThread {
            rule.activity.setContent {
                BtsTheme {
                    nav = rememberNavController()
                    // Starting on a plain start destination lets a test check whether navigating
                    // to relaywiring takes effect.
                    NavHost(nav, "start") {
                        composable("start") { Text("Start") }
                        composable("relaywiring") { entry -> RelayWiringRoute(nav, lic).Render(this, entry) }
                    }
                }
            }
        }
        rule.waitForIdle()
        rule.runOnUiThread { nav.navigate("relaywiring") }
        rule.waitForIdle()
        return nav
    }

    /** The sample library of stubs/www/relaylib, laid out as the download leaves it. */
    private fun install() {
        File("stubs/www/relaylib").copyRecursively(RelayLibrary.dir(ctx))
    }

    private fun serve(root: File = File("stubs/www")) = StubServer.start(root)

    /**
     * Each text is awaited in turn with a substring match, so a label inside a longer line also
     * counts.
     */
    private fun shows(vararg texts: String) = texts.forEach { t ->
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(t, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Checked at once, without waiting. The text doubles as the failure message.
     */
    private fun gone(text: String) =
        assertTrue(text, rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty())

    private fun tap(text: String, i: Int = 0) {
        shows(text)
        // i picks among several nodes holding the text, counted in tree order.
        rule.onAllNodesWithText(text, substring = true)[i].performScrollTo().performClick()
        rule.waitForIdle()
    }

    private fun type(label: String, text: String) {
        shows(label)
        // The first text field whose text contains the label has its whole content replaced, so an
        // empty string clears it.
        rule.onAllNodes(hasSetTextAction() and hasText(label, substring = true)).onFirst().performScrollTo().performTextReplacement(text)
        rule.waitForIdle()
    }

    /** Scrolls the lazy list to [text]; fails if no item holds it. */
    private fun scrollTo(text: String) {
        // Lazy list items far from view are not in the semantics tree, so the list itself scrolls
        // until a matching item is composed. onNode requires exactly one such scrollable
        // container.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))
    }

    private fun back() = rule.onNodeWithContentDescription("Back").performClick().also { rule.waitForIdle() }

    @Test fun downloadThenHomeListsBrands() {
        serve()
        open()
        shows("Library not downloaded")
        tap("Download or update the library")
        shows("Example Relays", "2 relays", "Sample Protection", "1 relay")
        shows("Library built 2025-01-01 (sample data) · 3 relays · 65 terminals", "DDB lists for 1 relay families, 2 software issues")
        // The download also saves drawings alongside the packs, so a figure file exists on disk
        // afterwards.
        assertTrue(File(RelayLibrary.dir(ctx), "XR100/xr100-rear.png").isFile)
    }

    @Test fun jumpByModelNumber() {
        install()
        open()
        type("Model number from the rating label", "xr100 25b")
        tap("Go")
        // The model number picks the pack and its fitted wiring option, and the screen marks
        // option 2 as the one chosen.
        shows("Fitted wiring option 2 selected from the model number.", "Option 2", "2 ✓", "Extended I/O (sample)")
        // Back returns to the library home, where the model field is reused for the next lookup.
        back()
        type("Model number from the rating label", "P902B1A000M60A")
        tap("Go")
        // No relay pack matches P902, so the lookup falls through to the DDB families and takes
        // software 60 from the model number.
        shows("Software 60 (from model number): list selected. Model P902.")
        back()
        type("Model number from the rating label", "ZX12345")
        tap("Go")
        shows("No relay pack or DDB list matches that model number.")
    }

    @Test fun brandPackWiringDecoderAndDdb() {
        install()
        open()
        tap("Example Relays")
        tap("XR100 - Feeder relay (sample data)")
        shows("Option 1", "Enter the model number to pick the fitted wiring option automatically.")
        type("Filter pins", "watchdog")
        shows("Watchdog NO", "Watchdog common"); gone("IA in")
        type("Filter pins", "")
        // Clearing the filter and choosing the CT 4 category leaves only the current transformer
        // pins.
        tap("CT 4")
        shows("IA in", "IN out"); gone("Watchdog NO")
        tap("Decoder")
        type("Model number (XR100 I C S)", "XR10015A")
        shows("Sample feeder relay", "8 inputs / 6 outputs", "5 A", "24-48 V DC", "Fitted wiring option 1 selected")
        tap("DDB")
        shows("5 rows, 5 shown", "Trip command")
        type("DDB number (11, #011) or text", "opto")
        shows("5 rows, 2 shown", "Opto input 9")
        tap("XR100 only")
        shows("5 rows, 1 shown"); gone("Opto input 9")
    }

    @Test fun hardwareNotesFiguresAndSearch() {
        install()
        open()
        tap("Example Relays")
        tap("XR100 - Feeder relay (sample data)")
        tap("Hardware")
        shows("case / width", "20TE (sample)", "auxiliary supply / range")
        tap("Notes")
        shows("Sample note", "Verify on site", "Sample check: compare the terminal numbers", "Sample data written for the stub library")
        tap("Figures")
        shows("Tap a drawing to open it full screen")
        tap("Rear terminal layout (sample drawing)")
        shows("Close")
        rule.onNodeWithText("Close").performClick()
        rule.waitForIdle()
        gone("Close")
        tap("Search")
        type("Search this relay", "watchdog")
        shows("4 found", "Option 2, B")
        // Index 1 takes the second node holding this text. The jump should land on the wiring tab
        // showing option 2.
        tap("Terminal: B3 - Watchdog NO", 1)
        listOf("Option 2", "Extra I/O (sample)").forEach(::scrollTo)
    }

    @Test fun ddbBySoftwareVersion() {
        install()
        open()
        tap("DDB by software version")
        tap("P90x - P90x sample family")
        type("Model number, Software Ref. 1 or code", "P901B1A000M51A")
        shows("Software 51 (from model number): list selected. Model P901.", "Sample board A ✓")
        type("DDB number (243, #243) or signal name", "64")
        shows("Trip Command In", "DDB 64 has 2 meanings in this software, depending on the relay model - P901's meaning is listed first.")
        type("DDB number (243, #243) or signal name", "opto")
        shows("Opto Input 1"); gone("Trip Command In")
        // An input in Software Ref. form selects software 60 without naming a model.
        type("Model number, Software Ref. 1 or code", "SAMPLE__60_A")
        shows("Software 60 (from Software Ref.): list selected.", "Sample board B ✓")
        // With all versions listed, DDB 64 shows both of its meanings, and a signal name search
        // returns every row number the signal appears on.
        tap("All 2 versions")
        type("DDB number (243, #243) or signal name", "64")
        shows("Trip Command In", "Trip Command Out")
        type("DDB number (243, #243) or signal name", "Opto Input 1")
        shows("32", "33")
    }

    @Test fun wireNumbersReference() {
        install()
        open()
        tap("Wire numbers")
        shows("British wire numbering", "Current transformer circuits")
        listOf("Tap change", "Reading the tens digit", "d.c. circuits: odd numbers are the positive wires", "Source: EA TS 50-19 Table 1")
            .forEach(::scrollTo)
    }

    @Test fun failedRedownloadKeepsTheLibrary() {
        install()
        // A server with the new index but none of its packs: the download fails part way.
        File(temp.root, "relaylib").mkdirs()
        File("stubs/www/relaylib/index.json").copyTo(File(temp.root, "relaylib/index.json"))
        // Serving the temp folder means index.json is found, but every pack request returns 404.
        serve(temp.root)
        open()
        tap("Re-download (fetches the latest packs)")
        tap("Download or update the library")
        shows("Could not download: HTTP 404 for https://toolbox.example/relaylib/XR100/pack.json")
        back()
        // The earlier install is still intact after the failed update, so XR200 opens as before.
        tap("Example Relays")
        tap("XR200 - Motor relay (sample data)")
        shows("Fixed I/O (sample)", "Single fixed I/O build.")
    }

    @Test fun routeNeedsTheFeature() {
        // Without the relaywiring feature, navigation never leaves start.
        val without = open(setOf("neders"))
        rule.waitForIdle()
        assertEquals("start", without.currentDestination?.route)
        // open sets fresh content, so this second host starts over with the feature granted.
        val with = open()
        assertEquals("relaywiring", with.currentDestination?.route)
        shows("Relay Wiring", "Library not downloaded")
    }
}
