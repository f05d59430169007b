package com.qualemex.relayapp.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Paleta de color sobre la que se renderiza la app.
 */
data class BtsColors(
    val isDark: Boolean,
    // Fondos
    val background: Color,
    val card: Color,
    val cardAlt: Color,
    val border: Color,
    // Texto
    val textPrimary: Color,
    val textSecondary: Color,
    // Color primario de marca.
    val brand: Color,
    /** Color del texto sobre `brand`. */
    val onBrand: Color,
) {
    /** Texto terciario: el secundario con alfa 0.65. */
    val textMuted: Color get() = textSecondary.copy(alpha = 0.65f)

    /** Tinte translúcido de cualquier acento. */
    fun tint(accent: Color): Color = accent.copy(alpha = if (isDark) 0.15f else 0.10f)

}
