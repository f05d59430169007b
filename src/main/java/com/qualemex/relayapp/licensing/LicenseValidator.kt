/*
 * Checks signed license tokens offline and keeps the username and token in a preferences
 * DataStore. The licenseState flow rebuilds a LicenseState on each preferences change. It reads
 * the username, derives a device code from it, checks that code against a fixed block list, then
 * runs the stored token through verifyToken. submitLicenseKey runs the same steps once against the
 * current preferences and stores the token only when it verifies. Changing or removing the
 * username also drops the token, because a token is bound to the device code derived from that
 * name.
 */
package com.qualemex.relayapp.licensing

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONObject
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Validates BTS license tokens offline using ECDSA signatures and manages
 * the stored username and license token.
 */
class LicenseValidator(private val context: Context) {

    companion object {
        // ECDSA public key for license tokens (X.509 DER, Base64)
        private const val LICENSE_PUBLIC_KEY_B64 =
            "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAETzBbhMYpOpEzxvi+xsXbeVdQSqXnnB/A5f5CLlmK1nFR7Rcfgs5L5189QK4nQUEmnKyc3uTddtw7wx6yQ/CyKg=="

        /**
         * A token has three dot-separated parts, and the first must equal this prefix exactly; the
         * prefix is also part of the signed input.
         */
        private const val TOKEN_PREFIX = "BTS1"

        private val KEY_USERNAME = stringPreferencesKey("username")
        private val KEY_LICENSE  = stringPreferencesKey("license_key")

        // Blocked device codes.
        private val BLOCKED_DEVICES: Set<String> = setOf(
            "7D75EAFCA8CC3A83"
        )
    }

    // ── Public state ──────────────────────────────────────────────────────────

    val licenseState: Flow<LicenseState> = context.dataStore.data.map { prefs ->
        val username = prefs[KEY_USERNAME]
        // Null, empty or whitespace-only names all count as no username, so no device code is
        // derived.
        if (username.isNullOrBlank()) return@map LicenseState.NoUsername

        val deviceCode = DeviceFingerprint.generateDeviceCode(context, username)
        // The block list wins over any stored token, even one that would verify.
        if (deviceCode in BLOCKED_DEVICES) return@map LicenseState.Revoked(username)

        val token = prefs[KEY_LICENSE]
        if (token.isNullOrBlank()) {
            return@map LicenseState.AwaitingLicense(username, deviceCode)
        }

        // The stored token is verified again on every emission, so a token that passed earlier
        // reports Expired once the clock reaches its exp.
        when (val result = verifyToken(token, deviceCode)) {
            is TokenResult.Valid  -> LicenseState.Licensed(username, result.expiry, result.features)
            TokenResult.Expired   -> LicenseState.Expired(username, deviceCode)
            TokenResult.Invalid   -> LicenseState.Invalid(username, deviceCode)
        }
    }

    // ── Mutations ─────────────────────────────────────────────────────────────

    suspend fun setUsername(username: String) {
        context.dataStore.edit { prefs ->
            prefs[KEY_USERNAME] = username.trim()
            // The token is bound to the device code, which is derived from the name, so a token
            // kept from the old name would not match.
            prefs.remove(KEY_LICENSE)   // clear stale token on username change
        }
    }

    suspend fun clearLicense() {
        context.dataStore.edit { prefs -> prefs.remove(KEY_LICENSE) }
    }

    /** Stores [username]; the state then carries the device code derived from it. */
    suspend fun generateDeviceCode(username: String): String {
        setUsername(username)
        // Uses the same trimmed name that setUsername stored, so this code matches the one the
        // state flow derives.
        return DeviceFingerprint.generateDeviceCode(context, username.trim())
    }

    suspend fun activateFromToken(token: String): Boolean =
        submitLicenseKey(token) == ActivationResult.Success

    /**
     * The code depends only on the device and the name, so a new code needs a new name: this
     * forgets both the name and the token, back to NoUsername.
     */
    suspend fun resetDevice() {
        context.dataStore.edit { prefs ->
            prefs.remove(KEY_USERNAME)
            prefs.remove(KEY_LICENSE)
        }
    }

    /** A revoked device keeps no token. Returns whether the device is still revoked. */
    suspend fun checkRevoked(): Boolean {
        // Reads one snapshot of the state; the flow keeps reporting Revoked while the block list
        // holds the code, even after the token is cleared.
        val revoked = licenseState.first() is LicenseState.Revoked
        if (revoked) clearLicense()
        return revoked
    }

    suspend fun retryAfterRevocation(): Boolean = checkRevoked()

    /**
     * Attempts to verify and persist [token].
     * Returns an [ActivationResult] describing the outcome.
     */
    suspend fun submitLicenseKey(token: String): ActivationResult {
        val prefs = context.dataStore.data.first()
        val username = prefs[KEY_USERNAME]
        if (username.isNullOrBlank()) return ActivationResult.NoUsername

        val deviceCode = DeviceFingerprint.generateDeviceCode(context, username)
        if (deviceCode in BLOCKED_DEVICES) return ActivationResult.Revoked

        // The trimmed token is both verified and stored, so whitespace around a pasted token is
        // not kept.
        return when (verifyToken(token.trim(), deviceCode)) {
            is TokenResult.Valid -> {
                context.dataStore.edit { it[KEY_LICENSE] = token.trim() }
                ActivationResult.Success
            }
            TokenResult.Expired -> ActivationResult.Expired
            TokenResult.Invalid -> ActivationResult.Invalid
        }
    }

    // ── Internal verification ─────────────────────────────────────────────────

    private fun verifyToken(token: String, deviceCode: String): TokenResult {
        return try {
            val parts = token.split(".")
            // For example, BTS1.payload.sig passes this check, while a token with an extra dot or
            // a different first part is Invalid before any decoding.
            if (parts.size != 3 || parts[0] != TOKEN_PREFIX) return TokenResult.Invalid

            val signingInput = "${parts[0]}.${parts[1]}"
            val signatureBytes = b64urlDecode(parts[2])

            // Verify ECDSA P-256 signature over "prefix.payload"
            if (!verifySignature(signingInput.toByteArray(Charsets.US_ASCII), signatureBytes)) {
                return TokenResult.Invalid
            }

            // The payload is parsed only after the signature over it has passed.
            val json = JSONObject(String(b64urlDecode(parts[1]), Charsets.UTF_8))

            // The device code in the payload is compared case-insensitively.
            if (!json.optString("d").equals(deviceCode, ignoreCase = true)) {
                return TokenResult.Invalid
            }

            val exp = json.optLong("exp", 0L)
            // exp is in Unix seconds; a missing or non-positive value makes the token Invalid
            // rather than never expiring.
            if (exp <= 0L) return TokenResult.Invalid

            val nowSeconds = System.currentTimeMillis() / 1000L
            // Expiry is exclusive: with exp 1000, second 999 is still valid and second 1000 is
            // Expired.
            if (nowSeconds >= exp) return TokenResult.Expired

            val features = mutableSetOf<String>()
            // An absent f array gives an empty feature set, not a failure.
            json.optJSONArray("f")?.let { arr ->
                for (i in 0 until arr.length()) features.add(arr.optString(i))
            }

            TokenResult.Valid(expiry = exp, features = features)
        } catch (_: Exception) {
            // Any decoding, JSON or crypto exception ends as Invalid, so callers never get an
            // exception from verification.
            TokenResult.Invalid
        }
    }

    private fun verifySignature(data: ByteArray, signature: ByteArray): Boolean {
        return try {
            // The key is decoded and parsed again on every verification.
            val keyBytes = android.util.Base64.decode(LICENSE_PUBLIC_KEY_B64, android.util.Base64.DEFAULT)
            val pubKey = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(keyBytes))
            Signature.getInstance("SHA256withECDSA").apply {
                initVerify(pubKey)
                update(data)
            }.verify(signature)
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Tokens use unpadded URL-safe Base64, so '-' and '_' stand in place of '+' and '/'.
     */
    private fun b64urlDecode(s: String): ByteArray =
        android.util.Base64.decode(
            s,
            android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING
        )

    // ── Internal result type ──────────────────────────────────────────────────

    private sealed class TokenResult {
        data class Valid(val expiry: Long, val features: Set<String>) : TokenResult()
        data object Expired : TokenResult()
        data object Invalid : TokenResult()
    }
}
