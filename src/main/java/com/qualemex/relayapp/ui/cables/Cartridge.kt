package com.qualemex.relayapp.ui.cables

import androidx.compose.ui.graphics.Color

// ──────────────────────────────────────────────────────────────────────────────
// CARTRIDGE
// A colour-coded cartridge: strength, swatch colour, product code and its cables.
// ──────────────────────────────────────────────────────────────────────────────

internal data class Cartridge(
    val colourName: String,
    val strengthLabel: String,
    val swatchColor: Color,
    val productCode: String,
    val cables: List<String>,
)
