/*
 * Shows LvcbScreen for its destination with two callbacks that share one NavHostController: one
 * pops the current entry, the other pushes the "terasaki_ocr_checker" route on top of it.
 */
package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.ui.lvcb.LvcbScreen

internal class LvcbRoute(
    private val navController: NavHostController,
) {
    @Composable
    fun Render(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // The string must match a route registered in the NavHost graph, or navigate throws; each
        // tap pushes another entry.
        val onNavigateToOcrChecker: () -> Unit = remember(navController) {
            { navController.navigate("terasaki_ocr_checker") }
        }
        LvcbScreen(onBack = onBack, onNavigateToOcrChecker = onNavigateToOcrChecker)
    }
}
