/*
 * Shows the splash screen first and then the app's navigation graph, both inside the app theme.
 * The theme state is loaded before anything is composed. A saved flag decides which of the two is
 * on screen.
 */
package com.qualemex.relayapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.navigation.compose.rememberNavController
import com.qualemex.relayapp.navigation.NavGraph
import com.qualemex.relayapp.ui.splash.SplashScreen
import com.qualemex.relayapp.ui.theme.BtsTheme
import com.qualemex.relayapp.ui.theme.BtsThemeState

/** The app's one Activity: the splash, then the route graph behind the licence gate. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so the first composition already reads the loaded theme state.
        BtsThemeState.load(this)
        enableEdgeToEdge()
        setContent {
            BtsTheme {
                // Saved, so a rotation doesn't replay the splash.
                var showSplash by rememberSaveable { mutableStateOf(true) }
                // Only the splash's callback clears the flag. From then on the nav graph replaces
                // the splash for the rest of this activity's life. The nav controller is created
                // only once the graph is first composed.
                if (showSplash) SplashScreen { showSplash = false }
                else NavGraph(rememberNavController())
            }
        }
    }
}
