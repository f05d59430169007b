package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.licensing.LicenseState
import com.qualemex.relayapp.ui.neders.NedersScreen

/**
 * Content of the Neders destination.
 *
 * The screen is only shown when the current license includes the "neders" feature;
 * otherwise a one-shot effect navigates away from the destination.
 */
internal class NedersDestination(
    private val navController: NavHostController,
    private val licenseState: State<LicenseState>,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Any state other than Licensed gives null features, so the check below fails.
        val features = (licenseState.value as? LicenseState.Licensed)?.features
        if (features?.contains("neders") == true) {
            NedersScreen(onBack = { navController.popBackStack() })
        } else {
            // LaunchedEffect(Unit) pops once when this branch enters composition, not on every
            // recomposition; navigation never runs during composition itself.
            LaunchedEffect(Unit) { navController.popBackStack() }
        }
    }
}
