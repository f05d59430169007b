/*
 * Shows TerasakiOcrCheckerScreen for its navigation destination, wiring its back action to pop the
 * NavHostController's back stack and return to the entry below it.
 */
package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.ui.lvcb.TerasakiOcrCheckerScreen

internal class TerasakiOcrCheckerRoute(
    private val navController: NavHostController,
) {
    @Composable
    fun Render(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Remembered against navController, so recomposition reuses one callback instance instead
        // of building a new one.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        TerasakiOcrCheckerScreen(onBack = onBack)
    }
}
