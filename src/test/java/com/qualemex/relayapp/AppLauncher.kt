/*
 * Starts the stub server when the class is built, so it is up before the rule launches
 * MainActivity, then runs the Compose test clock past the splash and waits for the UI to settle.
 * It walks the unmerged semantics tree level by level and prints every text node's strings. It
 * then draws the window's decor view into a bitmap and saves it as a PNG. Native graphics mode is
 * what makes that draw produce real pixels under Robolectric.
 */
package com.qualemex.relayapp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import stubs.StubServer
import java.io.File

/**
 * The app's start on this machine (README): `mvn -Dtest=AppLauncher test` starts the stubs/ server
 * that stands in for the download hosts, runs MainActivity under Robolectric, lets the splash
 * finish, prints the texts on screen and saves target/screenshot.png.
 * Not a test: its name keeps it out of the default test run.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    /**
     * Runs at construction, before JUnit applies the rule below, so the stub is already serving
     * when MainActivity starts.
     */
    init { StubServer.start() }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // Only the virtual Compose clock moves: 1500 ms of animations and delays pass without real
        // waiting.
        rule.mainClock.advanceTimeBy(1500)
        rule.waitForIdle()
        // Breadth-first: each sequence step holds one level's nodes and the next holds all their
        // children. ifEmpty returns null below the deepest level, which ends the sequence. A node
        // without a Text property adds nothing, through orEmpty.
        val texts = rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }
                .flatten()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
                .map { it.text }
                .toList()
        }
        println("On screen:")
        texts.forEach { println("  $it") }
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing has to happen on the UI thread. The bitmap takes the decor view's size, so a
        // view with zero width or height would make createBitmap throw.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        val out = File("target/screenshot.png")
        // PNG is lossless, so the quality of 100 has no effect. The path is relative to the
        // working directory.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }
}
