/*
 * Sets the activity's content to the NavGraph inside BtsTheme and keeps the controller that the
 * composition creates. When a route is given, it navigates there before returning the controller.
 */
package com.qualemex.relayapp

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.qualemex.relayapp.navigation.NavGraph
import com.qualemex.relayapp.ui.theme.BtsTheme

/**
 * Shows the app's NavGraph in the activity (tests begin behind the licence gate: the start is the
 * licence screen) and, when [route] is given, navigates there as Home's tiles do.
 */
fun AndroidComposeTestRule<*, MainActivity>.openNavGraph(route: String? = null): NavHostController {
    // Assigned only when setContent composes; the waitForIdle below makes sure that has happened
    // before nav is read.
    lateinit var nav: NavHostController
    runOnUiThread { activity.setContent { BtsTheme { nav = rememberNavController(); NavGraph(nav) } } }
    waitForIdle()
    if (route != null) {
        runOnUiThread { nav.navigate(route) }
        waitForIdle()
    }
    return nav
}
