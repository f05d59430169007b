/*
 * Renders the VIP 200 screen as a navigation destination, with a back callback that pops the held
 * controller's stack.
 */
package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.ui.vip200.Vip200Screen

/**
 * Content of the VIP 200 destination.
 */
internal class Vip200Destination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // The backStackEntry parameter is not read, so this destination takes no route arguments.
        Vip200Screen(onBack = { navController.popBackStack() })
    }
}
