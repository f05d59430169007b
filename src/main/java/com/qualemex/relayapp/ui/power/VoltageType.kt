/*
 * Marks a voltage as line-to-line or line-to-neutral, with display labels.
 */
package com.qualemex.relayapp.ui.power

enum class VoltageType(val displayName: String) {
    LINE("Phase-Phase (L-L)"),
    PHASE("Phase-Neutral (L-N)"),
}
