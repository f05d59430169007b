/*
 * Enumerates seven cable-tool tabs, each pairing a constant with its display label string.
 */
package com.qualemex.relayapp.ui.cables

enum class CableCalcTab(val displayName: String) {
    CALCULATOR("Calcs"),
    LOOKUP("Quick Lookup"),
    CABLE_ID("Cable ID"),
    GLANDS("Glands"),
    SPIKING("Spiking"),
    HV_TEST("HV Testing"),
    FAULTS("Faults"),
}
