package com.qualemex.relayapp.ui.vip200

import androidx.compose.ui.graphics.Color

/**
 * ARGB hex values; the leading FF makes every colour fully opaque.
 */
object Vip200Colors {
    // Panel backgrounds
    val panelBackground = Color(0xFF1A1A1A)

    // DIP switch colors
    val dipSwitchRed = Color(0xFFCC2222)
    val dipSwitchDarkRed = Color(0xFF991111)

    // Switch states
    val switchOn = Color(0xFFF5F5F5)
    val switchOff = Color(0xFF333333)

    // Labels and text
    val labelText = Color(0xFFCCCCCC)
    val sectionDivider = Color(0xFF444444)

    // Warning colors
    val warningYellow = Color(0xFFFFD54F)
    val merlinOrange = Color(0xFFFF8C00)
}
