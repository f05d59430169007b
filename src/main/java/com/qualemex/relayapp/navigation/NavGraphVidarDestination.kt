/*
 * Renders VidarScreen as a navigation destination whose back callback pops the given
 * NavHostController's back stack.
 */
package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.ui.hvtest.VidarScreen

internal class NavGraphVidarDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The lambda is remembered per navController, so recompositions pass VidarScreen the same
        // instance.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        VidarScreen(onBack)
    }
}
