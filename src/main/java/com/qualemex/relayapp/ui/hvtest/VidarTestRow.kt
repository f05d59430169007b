package com.qualemex.relayapp.ui.hvtest

// ── Vidar DC cable test row ──────────────────────────────────────────────────

data class VidarTestRow(
    val standard: String,
    val ratedKv: Double,           // U – rated voltage (kV)
    val pfWithstandKvRms: Double,  // Withstand test voltage (kV rms)
    val testVoltage: Int,          // Test voltage (kV DC)
    val ratedEnergy: Double? = null, // Rated energy (mJ), null = not given
    val standbyKv: String = NOT_GIVEN, // Standby kV DC
    val isDegas: Boolean = false,  // Degas mode applies
) {
    // Whole-number ratings are shown without a decimal part
    val label: String
        get() = "${if (ratedKv % 1.0 == 0.0) "${ratedKv.toInt()}" else "$ratedKv"} kV — $standard"
}
