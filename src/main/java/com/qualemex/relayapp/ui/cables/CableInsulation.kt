/*
 * Two insulation types, each with a full display name and a shorter label.
 */
package com.qualemex.relayapp.ui.cables

enum class CableInsulation(val displayName: String, val shortName: String) {
    PVC_70("PVC 70°C (Thermoplastic)", "PVC 70°C"),
    XLPE_90("XLPE 90°C (Thermosetting)", "XLPE 90°C"),
}
