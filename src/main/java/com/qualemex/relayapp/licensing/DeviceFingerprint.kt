/*
 * Declares the preferences DataStore that holds the licence data. It also derives a stable hex
 * device code from the platform's ANDROID_ID and a user name. Both are extensions or helpers on a
 * Context, so any caller with a Context can reach the same store and produce the same code.
 */
package com.qualemex.relayapp.licensing

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import java.security.MessageDigest

/** The licence store: the username and the activated token. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "bts_license")

object DeviceFingerprint {
    /**
     * The code a licence token is issued for: the first 8 bytes of SHA-256 over the device's
     * ANDROID_ID and the name, as 16 upper-case hex digits. The same device and name always give
     * the same code.
     */
    @SuppressLint("HardwareIds")
    fun generateDeviceCode(context: Context, username: String): String {
        // A missing ANDROID_ID is replaced rather than failing, so the call never throws for that
        // reason.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // The name is trimmed first, so " anna" and "anna" give the same code. The colon keeps the
        // id and the name apart in the hashed text.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$androidId:${username.trim()}".toByteArray(Charsets.UTF_8))
        // Java's formatter prints a negative Byte as its unsigned value, so every byte gives
        // exactly two digits (-1 → "FF"). Eight bytes therefore always give 16 characters.
        return digest.take(8).joinToString("") { "%02X".format(it) }
    }
}
