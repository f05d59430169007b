/*
 * Four ordered ranges of how long an item has been de-energised, each paired with a display label
 * and the testing regime text to show.
 */
package com.qualemex.relayapp.ui.hvtest

// ─── Enums ────────────────────────────────────────────────────────────────────

enum class DeEnergisedPeriod(val displayName: String, val regime: String) {
    UNDER_24H("≤ 24 hours",         "No testing required"),
    UNDER_7D ("> 24 hours, ≤ 7 days",  "5 kV IR test"),
    UNDER_28D("> 7 days, ≤ 28 days", "Overvoltage test + 5 kV IR test"),
    OVER_28D ("> 28 days",           "Overvoltage test"),
}
