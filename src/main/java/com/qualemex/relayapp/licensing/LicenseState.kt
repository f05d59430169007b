/*
 * Models the licence outcomes as a closed set of states plus a separate activation result. Every
 * state after NoUsername carries the username. Every state except Licensed and Revoked also
 * carries the device code.
 */
package com.qualemex.relayapp.licensing

/** What the stored name and token add up to; LicenseValidator.licenseState emits it. */
sealed class LicenseState {
    data object NoUsername : LicenseState()
    data class AwaitingLicense(val username: String, val deviceCode: String) : LicenseState()
    /** [expiry] is in Unix seconds; [features] are the token's "f" entries. */
    data class Licensed(val username: String, val expiry: Long, val features: Set<String>) : LicenseState()
    data class Expired(val username: String, val deviceCode: String) : LicenseState()
    data class Invalid(val username: String, val deviceCode: String) : LicenseState()
    data class Revoked(val username: String) : LicenseState()
}

/** Outcome of LicenseValidator.submitLicenseKey. */
enum class ActivationResult { Success, NoUsername, Revoked, Expired, Invalid }
