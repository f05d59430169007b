/*
 * Renders the home screen from the current license state. Any state other than Licensed gives an
 * empty username and feature set, and a tapped route is passed to the controller.
 */
package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.licensing.LicenseState
import com.qualemex.relayapp.ui.home.HomeScreen

/**
 * Content of the Home destination.
 *
 * Username and features come from the current license; both are empty when unlicensed.
 */
internal class HomeDestination(
    private val navController: NavHostController,
    private val licenseState: State<LicenseState>,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Reading licenseState.value during composition makes this recompose when the license
        // changes.
        val username = (licenseState.value as? LicenseState.Licensed)?.username ?: ""
        // Route strings from HomeScreen are passed to navigate unchanged.
        HomeScreen(
            username,
            { route -> navController.navigate(route) },
            (licenseState.value as? LicenseState.Licensed)?.features ?: emptySet(),
        )
    }
}
