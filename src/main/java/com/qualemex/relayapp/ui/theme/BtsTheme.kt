/*
 * Defines the night and day palettes and a theme composable that picks one from
 * BtsThemeState.mode, following the system dark setting in AUTO. The theme provides the chosen
 * palette through LocalBtsColors and sets the status bar icons to contrast with it.
 */
package com.qualemex.relayapp.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

val BtsNightColors = BtsColors(
    isDark = true,
    background = Color(0xFF0A0F1C),
    card = Color(0xFF1B2336),
    cardAlt = Color(0xFF243049),
    textPrimary = Color(0xFFFFFFFF),
    textSecondary = Color(0xFFABB6C9),
    brand = Color(0xFFFFB300),
    onBrand = Color(0xFF1A1200),
    border = Color(0xFF34405A),
)

val BtsDayColors = BtsColors(
    isDark = false,
    background = Color(0xFFEEF1F5),
    card = Color(0xFFF3F5F9),
    cardAlt = Color(0xFFDDE2E9),
    textPrimary = Color(0xFF14171C),
    textSecondary = Color(0xFF555E6B),
    brand = Color(0xFFE08A00),
    onBrand = Color(0xFF1A1200),
    border = Color(0xFF14110A),
)

/**
 * Defaults to the night palette, so code that reads the local outside BtsTheme gets night colors.
 */
val LocalBtsColors = staticCompositionLocalOf { BtsNightColors }

@Composable
fun BtsTheme(content: @Composable () -> Unit) {
    // Read before the when, so the system setting is queried on every composition whatever the
    // mode.
    val systemDark = isSystemInDarkTheme()
    val isDark = when (BtsThemeState.mode) {
        BtsThemeMode.AUTO -> systemDark
        BtsThemeMode.DAY -> false
        BtsThemeMode.NIGHT -> true
    }
    val colors = if (isDark) BtsNightColors else BtsDayColors

    // Светлые или тёмные значки строки состояния под активную тему
    val view = LocalView.current
    // Skipped in edit mode, where the view is rendering a layout preview.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the window is changed only once
        // the chosen colors are committed.
        SideEffect {
            // Through the as? cast, a context that is not an Activity gives a null window, and
            // this step is skipped.
            val window = (view.context as? Activity)?.window
            if (window != null) {
                WindowCompat.getInsetsController(window, view).apply {
                    // Light status bars means dark icons, which is used for the day palette.
                    isAppearanceLightStatusBars = !isDark
                }
            }
        }
    }

    CompositionLocalProvider(LocalBtsColors provides colors, content = content)
}
