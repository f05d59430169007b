/*
 * Renders TransformerScreen as a navigation destination whose only callback pops the given
 * NavHostController's back stack.
 */
package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.ui.transformer.TransformerScreen

internal class NavGraphTransformerDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // popBackStack returns a Boolean, which this Unit-typed lambda discards; remember reuses
        // the lambda while navController stays the same.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        TransformerScreen(onBack)
    }
}
