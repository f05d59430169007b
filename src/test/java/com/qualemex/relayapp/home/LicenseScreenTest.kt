/*
 * Exercises the licence flow: entering a name, receiving a device code, copying and pasting
 * tokens, rejecting bad tokens, sending a request email, and showing the revoked screen. UI
 * actions go through the Compose test rule. The resulting state is read back through
 * `LicenseValidator.licenseState` from the app's DataStore. Because the store is cleared before
 * each test, every test starts with no username. Robolectric shadows stand in for the started
 * activity, the clipboard and the toast.
 */
package com.qualemex.relayapp.home

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.qualemex.relayapp.MainActivity
import com.qualemex.relayapp.licensing.LicenseState
import com.qualemex.relayapp.licensing.LicenseValidator
import com.qualemex.relayapp.licensing.dataStore
import com.qualemex.relayapp.openNavGraph
import com.qualemex.relayapp.ui.home.LicenseScreen
import com.qualemex.relayapp.ui.theme.BtsTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class LicenseScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The activity serves as context. A fresh validator is built on each access, but all of them
     * read the same DataStore.
     */
    private val context: Context get() = rule.activity
    private val validator get() = LicenseValidator(context)

    /**
     * Emptying the preferences before each test makes the first state `NoUsername` regardless of
     * earlier tests.
     */
    @Before fun clearStore() = runBlocking<Unit> { context.dataStore.edit { it.clear() } }

    /**
     * Blocks for the first emitted licence state.
     */
    private fun state() = runBlocking { validator.licenseState.first() }

    private fun enterName(name: String): String {
        rule.openNavGraph()
        // The button stays disabled until a name is typed.
        rule.onNodeWithText("Get Device Code").assertIsNotEnabled()
        rule.onNodeWithText("Your Name").performTextInput(name)
        rule.onNodeWithText("Get Device Code").performClick()
        // The device code appears asynchronously, so the helper polls for up to 5 s before reading
        // the state.
        rule.waitUntil(5000) {
            rule.onAllNodes(androidx.compose.ui.test.hasText("Your Device Code:")).fetchSemanticsNodes().isNotEmpty()
        }
        // The cast fails the test if the state is anything other than `AwaitingLicense`.
        return (state() as LicenseState.AwaitingLicense).deviceCode
    }

    @Test fun nameGivesDeviceCodeView() {
        assertEquals(LicenseState.NoUsername, state())
        val code = enterName("Ada")
        // The code must be exactly 16 upper-case hexadecimal characters.
        assertTrue(code, Regex("[0-9A-F]{16}").matches(code))
        assertEquals(LicenseState.AwaitingLicense("Ada", code), state())
        rule.onNodeWithText("Username: Ada").assertExists()
        rule.onNodeWithText(code).assertExists()
    }

    @Test fun copyCodeAndPasteToken() {
        val code = enterName("Ada")
        rule.onNodeWithText("Copy Device Code").performScrollTo().performClick()
        // The button label changes to confirm the copy, and the clipboard must hold the device
        // code itself.
        rule.onNodeWithText("Copied ✓").assertExists()
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Leading spaces, trailing spaces and the newline must be stripped when the token is
        // pasted.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("t", "  BTS1.abc.def \n"))
        rule.onNodeWithText("Paste token from clipboard").performScrollTo().performClick()
        rule.onNodeWithText("BTS1.abc.def").assertExists()
    }

    @Test fun badTokensStayUnlicensed() {
        val code = enterName("Ada")
        // Each malformed token must make `activateFromToken` return false and leave the awaiting
        // state, name and code unchanged.
        for (token in listOf("not-a-token", "XYZ1.e30.AAAA", "BTS1.eyJkIjoiMDAwMCIsImV4cCI6OTk5OTk5OTk5OX0.MEUCIQ")) {
            assertTrue(runBlocking { !validator.activateFromToken(token) })
            assertEquals(LicenseState.AwaitingLicense("Ada", code), state())
        }
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("t", "BTS1.e30.AAAA"))
        rule.onNodeWithText("Paste token from clipboard").performScrollTo().performClick()
        // The same rejection through the UI must show the error text.
        rule.onNodeWithText("Activate").performScrollTo().performClick()
        rule.waitUntil(5000) {
            rule.onAllNodes(androidx.compose.ui.test.hasText("Invalid token. Please check and try again.")).fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(LicenseState.AwaitingLicense("Ada", code), state())
    }

    @Test fun emailRequestRegenerateAndRevoked() {
        val code = enterName("Ada")
        rule.onNodeWithText("Send Request").performScrollTo().performClick()
        // Robolectric records the intent that the Send Request button starts.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Device code: $code"))

        // With no mail app the request goes to the clipboard, with a toast.
        shadowOf(rule.activity.application).checkActivities(true)
        rule.onNodeWithText("Send Request").performClick()
        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.contains("Device code: $code"))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No email app"))

        rule.onNodeWithText("Regenerate device code").performScrollTo().performClick()
        // Regenerating clears the stored name, so the state returns to `NoUsername`.
        rule.waitUntil(5000) { state() == LicenseState.NoUsername }

        rule.runOnUiThread {
            // Renders the revoked screen directly with a no-op callback. Pressing Check again
            // therefore leaves the revoked message in place.
            rule.activity.setContent { BtsTheme { LicenseScreen(LicenseState.Revoked("Ada")) {} } }
        }
        rule.onNodeWithText("This device's licence has been revoked.").assertExists()
        rule.onNodeWithText("Check again").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("This device's licence has been revoked.").assertExists()
    }
}
