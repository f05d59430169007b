/*
 * Renders the IDMT screen as a navigation destination, with a back callback that pops the held
 * controller's stack.
 */
package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.ui.idmt.IdmtScreen

/**
 * Content of the IDMT destination.
 */
internal class IdmtDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // The backStackEntry parameter is not read, so this destination takes no route arguments.
        IdmtScreen(onBack = { navController.popBackStack() })
    }
}
