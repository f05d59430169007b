/*
 * Renders the CT ratio screen as a navigation destination, giving it a back callback tied to the
 * held controller.
 */
package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.ui.ctratio.CtScreen

/**
 * Content of the CT ratio destination.
 */
internal class CtDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Back pops the top back-stack entry; the backStackEntry parameter is unused.
        CtScreen(onBack = { navController.popBackStack() })
    }
}
