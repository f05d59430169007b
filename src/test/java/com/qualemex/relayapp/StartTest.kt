/*
 * Checks the splash and the licence gate, then that navigating straight to home shows Home's tiles
 * behind that gate.
 */
package com.qualemex.relayapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun splashThenLicenceScreen() {
        // Asserted before the clock moves, while the splash is still showing.
        rule.onNodeWithText("v1.15.0").assertExists()
        rule.mainClock.advanceTimeBy(1500)
        rule.waitForIdle()
        rule.onNodeWithText("License Required").assertExists()
    }

    @Test fun homeBehindTheGate() {
        rule.openNavGraph()
        rule.onNodeWithText("License Required").assertExists()
        // A second call replaces the content with a fresh NavGraph and navigates straight to home.
        rule.openNavGraph("home")
        rule.onNodeWithText("IDMT Calculator").assertExists()
    }
}
