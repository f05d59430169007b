package com.qualemex.relayapp.ui.hvtest

// ── UKPN ECP 11-0006 EHV cable voltage table ─────────────────────────────────
// fluid = DC, xlpe = AC; xlpeUnder20yr / xlpeOver20yr by cable age

data class UkpnEhvCable(
    val voltageKv: Int,
    val fluidNewDcKv: Double,      // Fluid filled – new installation
    val fluidOldMinDcKv: Double,   // Fluid filled – older, minimum
    val xlpeNewAcKv: Double,       // XLPE – new installation
    val xlpeUnder20yrAcKv: Double, // XLPE – <20 years old
    val xlpeOver20yrAcKv: Double,  // XLPE – >20 years old
)
