package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.ui.cables.CableCalcScreen

/**
 * Content of the cable calculator destination, with a link to the HV cable screen.
 */
internal class CableCalcDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Navigating to "hvcable" pushes on top of this entry, so back returns here; the route
        // must be registered or navigate throws.
        CableCalcScreen(
            onBack = { navController.popBackStack() },
            onHvCable = { navController.navigate("hvcable") },
        )
    }
}
