/*
 * Shows RelayWiringScreen only while the licence state is Licensed and its feature set contains
 * "relaywiring"; in any other state the destination pops itself off the back stack.
 */
package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.licensing.LicenseState
import com.qualemex.relayapp.ui.relaywiring.RelayWiringScreen

internal class RelayWiringRoute(
    private val navController: NavHostController,
    private val licenseState: State<LicenseState>,
) {
    @Composable
    fun Render(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Reading the State value during composition makes Render recompose when the licence
        // changes, so losing the feature mid-visit also pops the screen.
        val current = licenseState.value
        // A null feature set makes the safe call yield null, which the == true check counts as
        // unlicensed.
        val isLicensed = current is LicenseState.Licensed && current.features?.contains("relaywiring") == true
        if (isLicensed) {
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            RelayWiringScreen(onBack = onBack)
        } else {
            // Without the feature licence, leave the screen right away
            LaunchedEffect(Unit) { navController.popBackStack() }
        }
    }
}
