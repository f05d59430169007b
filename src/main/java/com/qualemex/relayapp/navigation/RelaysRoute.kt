/*
 * Shows RelaysScreen for its navigation destination and passes it a back callback that pops the
 * current entry off the NavHostController's back stack.
 */
package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.ui.relays.RelaysScreen

internal class RelaysRoute(
    private val navController: NavHostController,
) {
    @Composable
    fun Render(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keyed on navController so the same lambda instance survives recomposition.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        RelaysScreen(onBack = onBack)
    }
}
