/*
 * Renders HvTestScreen as a navigation destination, wiring its back and "vidar" callbacks to the
 * NavHostController it is given.
 */
package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.ui.hvtest.HvTestScreen

internal class NavGraphHvTestDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keyed on navController, remember returns the same lambda across recompositions until the
        // controller changes.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onVidar: () -> Unit = remember(navController) { { navController.navigate("vidar") } }
        HvTestScreen(onBack, onVidar)
    }
}
