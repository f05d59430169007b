package com.qualemex.relayapp.ui.ctpolarity

import androidx.compose.ui.graphics.Color

/** Fixed phase colours – they identify R / Y / B regardless of theme. */
object CtPhaseColors {
    /**
     * Fully opaque ARGB constants, kept outside CtDiagramPalette, so theming never changes them.
     */
    val red = Color(0xFFE53935)
    val yellow = Color(0xFFFFEB3B)
    val blue = Color(0xFF2196F3)
}
