/*
 * Tests the update check both through the screen and at the checker level, with StubServer
 * answering the requests. The footer test renders HomeScreen alone, asks for an update, waits for
 * the offer, and confirms that the download button starts a browser view intent. checkerRules
 * feeds UpdateChecker a series of version files. It expects UpToDate for a matching version code,
 * and Unreachable for an http download link, a missing version code, or no server at all.
 */
package com.qualemex.relayapp.update

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualemex.relayapp.MainActivity
import com.qualemex.relayapp.ui.home.HomeScreen
import com.qualemex.relayapp.ui.theme.BtsTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.io.File

@RunWith(AndroidJUnit4::class)
class UpdateCheckTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val temp = TemporaryFolder()

    @After fun stopServer() = StubServer.stop()

    private fun serve(json: String) {
        // Stopping first lets each call restart the server on the temp folder with the JSON just
        // written.
        StubServer.stop()
        File(temp.root, "toolbox-version.json").writeText(json)
        StubServer.start(temp.root)
    }

    @Test fun footerShowsAvailableUpdateAndOpensBrowser() {
        StubServer.start()
        rule.runOnUiThread { rule.activity.setContent { BtsTheme { HomeScreen("Ada", {}) } } }
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Check for updates"))
        rule.onNodeWithText("Check for updates").performClick()
        // The check completes after the click returns, so the test waits up to ten seconds for the
        // offer to appear.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Download in browser")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("v1.16.0 available (5.0 MB)").assertExists()
        rule.onNodeWithText("Stand-in release notes served by the stubs/ server.").assertExists()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Download in browser"))
        rule.onNodeWithText("Download in browser").performClick()
        // Robolectric records started activities instead of launching them. The next one must be a
        // view intent for the offered APK.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://updates.example/field-toolbox-1.16.0.apk", intent.dataString)
    }

    /**
     * runBlocking lets the test call check and take each result in order.
     */
    @Test fun checkerRules() = runBlocking {
        serve("""{"versionCode":115,"versionName":"1.15.0","apkUrl":"https://updates.example/a.apk"}""")
        assertEquals(UpdateChecker.Result.UpToDate, UpdateChecker.check(115))
        serve("""{"versionCode":116,"versionName":"1.16.0","apkUrl":"http://updates.example/a.apk"}""")
        assertEquals(UpdateChecker.Result.Unreachable, UpdateChecker.check(115))
        serve("""{"versionName":"1.16.0","apkUrl":"https://updates.example/a.apk"}""")
        assertEquals(UpdateChecker.Result.Unreachable, UpdateChecker.check(115))
        StubServer.stop()
        assertEquals(UpdateChecker.Result.Unreachable, UpdateChecker.check(115))
    }
}
