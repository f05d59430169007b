/*
 * Holds the DDB reference state as Compose-observable values. The input and the picked set persist
 * to SharedPreferences under keys ending in famId, while q and all stay in memory only. enter
 * clears the picked set in both places, so a set chosen earlier never outlives a new input.
 */
package com.qualemex.relayapp.ui.relaywiring

import android.content.SharedPreferences

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Everything the DDB reference remembers. Survives leaving the screen.
 * Saved per relay type.
 */
class DdbUiState(private val prefs: SharedPreferences, private val famId: String) {
    var input by mutableStateOf(prefs.getString("ddb.in.$famId", "") ?: "")
        private set
    // the set they looked at, "{code}|{setId}"
    private var picked by mutableStateOf(prefs.getString("ddb.set.$famId", "") ?: "")
    var q by mutableStateOf("")
    var all by mutableStateOf(false)

    fun setIdFor(code: String?): String {
        val parts = picked.split("|")
        // For picked "P40|7" and code "P40" this returns "7". A null code matches only a set
        // picked with no code, which is stored as "|7".
        return if (parts.size == 2 && parts[0] == (code ?: "")) parts[1] else ""
    }

    fun enter(v: String) {
        input = v; picked = ""
        prefs.edit().putString("ddb.in.$famId", v).remove("ddb.set.$famId").apply()
    }

    fun pick(id: String, code: String?) {
        picked = "${code ?: ""}|$id"
        prefs.edit().putString("ddb.set.$famId", picked).apply()
    }
}
