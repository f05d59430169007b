package com.qualemex.relayapp.ui.vip300

import androidx.compose.ui.graphics.Color

/**
 * Colour palette for the VIP300 Compose UI screens.
 */
object Vip300Colors {
    // Panel / dial backgrounds
    val panelBackground = Color(0xFF4A4A4A)
    val dialBackground = Color(0xFF3A7BC8)
    val dialBorder = Color(0xFF2A5A9A)
    val pointer = Color(0xFF1A3A6A)

    // Text
    val tickMarks = Color.White
    val labelText = Color.White
    val valueText = Color.White

    // Warning banner
    val warningBackground = Color(0xFFFFEB3B)
    val warningText = Color.Black
}
