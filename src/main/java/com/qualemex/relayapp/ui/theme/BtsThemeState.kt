/*
 * Holds the app's theme mode as Compose state, so any composable that reads it recomposes when it
 * changes. load must run before the first frame for the saved mode to show. cycle advances the
 * mode and persists it to the "bts_theme" preferences.
 */
package com.qualemex.relayapp.ui.theme

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The chosen theme mode, read by BtsTheme in composition and saved in "bts_theme". */
object BtsThemeState {
    private const val PREFS = "bts_theme"
    private const val KEY_MODE = "mode"

    var mode: BtsThemeMode by mutableStateOf(BtsThemeMode.AUTO)
        /**
         * Private setter, so only load and cycle change the mode.
         */
        private set

    /** Reads the saved mode; called once at start-up before the first frame. */
    fun load(context: Context) {
        val saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_MODE, null)
        // A missing key or a name no longer in the enum falls back to AUTO.
        mode = BtsThemeMode.entries.firstOrNull { it.name == saved } ?: BtsThemeMode.AUTO
    }

    /** AUTO -> DAY -> NIGHT -> AUTO, saved at once. */
    fun cycle(context: Context) {
        // Wraps from the last entry back to the first, in declaration order.
        mode = BtsThemeMode.entries[(mode.ordinal + 1) % BtsThemeMode.entries.size]
        // apply writes asynchronously; the in-memory mode has already changed, so the UI does not
        // wait for the write.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_MODE, mode.name).apply()
    }
}
