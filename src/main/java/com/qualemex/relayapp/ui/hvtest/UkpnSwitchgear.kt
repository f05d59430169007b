package com.qualemex.relayapp.ui.hvtest

// ── UKPN ECP 11-0006 switchgear AC test voltage ──────────────────────────────
// newKvRms = new installations; existingKvRms = existing/not new

data class UkpnSwitchgear(
    val label: String,
    val newKvRms: Double?,       // New installation (kV rms)
    val existingKvRms: Double?,  // Existing / not new installation (kV rms)
)
