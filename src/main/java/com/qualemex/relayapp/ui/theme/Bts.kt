package com.qualemex.relayapp.ui.theme

import androidx.compose.runtime.Composable

/**
 * Acceso de conveniencia al sistema de diseño actual.
 *
 *  - `Bts.colors`  → paleta de color del tema (ver `LocalBtsColors` en BtsTheme.kt).
 *  - `BtsAccents.cyan` → acentos de cada herramienta (ver BtsAccents.kt).
 */
object Bts {
    /**
     * Getter is composable: reads the nearest provided palette, so use only inside composition.
     */
    val colors: BtsColors
        @Composable get() = LocalBtsColors.current
}
