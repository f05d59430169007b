/*
 * Holds the title, subtitle, icon and accent shown on one home menu card, plus the route opened
 * when it is tapped.
 */
package com.qualemex.relayapp.ui.home

import androidx.compose.ui.graphics.vector.ImageVector
import com.qualemex.relayapp.ui.theme.ToolAccent

data class MenuItem(
    val title: String,
    val subtitle: String,
    val route: String,
    val icon: ImageVector,
    val accent: ToolAccent
)
