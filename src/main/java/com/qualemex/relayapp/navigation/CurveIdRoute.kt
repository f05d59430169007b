/*
 * Shows CurveIdScreen for its navigation destination and gives it a back callback that pops the
 * current entry off the NavHostController's back stack.
 */
package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.ui.curveid.CurveIdScreen

internal class CurveIdRoute(
    private val navController: NavHostController,
) {
    @Composable
    fun Render(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keying remember on navController keeps one lambda instance across recompositions, so the
        // screen receives a stable callback.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        CurveIdScreen(onBack = onBack)
    }
}
