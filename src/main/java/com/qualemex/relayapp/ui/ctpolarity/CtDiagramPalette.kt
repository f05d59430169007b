package com.qualemex.relayapp.ui.ctpolarity

import androidx.compose.ui.graphics.Color

/** Colour set for the hand-drawn CT schematics. */
data class CtDiagramPalette(
    val panel: Color,
    val blockFill: Color,
    val outline: Color,
    val outlineSoft: Color,
    val label: Color,
    val labelStrong: Color,
    val hole: Color,
    val primaryWinding: Color,
    val secondaryWinding: Color,
    val currentFlow: Color,
    val polarityDot: Color,
    val starPoint: Color,
    val statusNormal: Color,
    val statusReversed: Color,
    val labelHalo: Color
)
