/*
 * Shows PowerScreen for its navigation destination and hands it a back callback that pops the
 * current entry from the NavHostController's back stack.
 */
package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.ui.power.PowerScreen

internal class PowerRoute(
    private val navController: NavHostController,
) {
    @Composable
    fun Render(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Remembered per navController, so recomposition hands PowerScreen the same lambda
        // instance.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        PowerScreen(onBack = onBack)
    }
}
