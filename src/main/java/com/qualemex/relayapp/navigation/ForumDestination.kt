package com.qualemex.relayapp.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualemex.relayapp.ui.forum.ForumScreen

/**
 * Content of the Forum destination; going back pops the main back stack.
 */
internal class ForumDestination(private val parentNav: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Passed positionally as ForumScreen's first parameter; back pops parentNav, the main back
        // stack.
        ForumScreen({ parentNav.popBackStack() })
    }
}
