/*
 * Names the two protection kinds, each paired with a readable label.
 */
package com.qualemex.relayapp.ui.tlf

enum class ProtectionType(val displayName: String) {
    PHASE_FAULT("Phase Fault"),
    EARTH_FAULT("Earth Fault")
}
