package com.qualemex.relayapp.ui.theme

import androidx.compose.ui.graphics.Color

/** Colores de acento por herramienta. */
object BtsAccents {
    /**
     * Each accent holds two fully opaque ARGB colors, the second darker; ToolAccent.on(palette)
     * picks the bright one on a dark palette and the dark one on a light palette.
     */
    val cyan = ToolAccent(Color(0xFF22D3EE), Color(0xFF0E7490))
    val amber = ToolAccent(Color(0xFFFFB300), Color(0xFFB45309))
    val violet = ToolAccent(Color(0xFFA78BFA), Color(0xFF6D28D9))
    val green = ToolAccent(Color(0xFF4ADE80), Color(0xFF047857))
    val red = ToolAccent(Color(0xFFFF5252), Color(0xFFDC2626))
    val teal = ToolAccent(Color(0xFF2DD4BF), Color(0xFF0F766E))

    val orange = ToolAccent(Color(0xFFFF8A3D), Color(0xFFC2410C))      // naranja cálido
    val yellow = ToolAccent(Color(0xFFFFD60A), Color(0xFFA16207))      // amarillo cálido
    val blue = ToolAccent(Color(0xFF60A5FA), Color(0xFF1D4ED8))        // azul vivo
    val schneider = ToolAccent(Color(0xFF3DCD58), Color(0xFF15803D))   // verde Schneider
    val abb = ToolAccent(Color(0xFFFF4D5C), Color(0xFFC8102E))         // rojo ABB
}

/** A tool's accent: [bright] for dark palettes, [dark] for light ones. */
class ToolAccent(val bright: Color, val dark: Color) {
    fun on(colors: BtsColors): Color = if (colors.isDark) bright else dark
}
