package com.qualemex.relayapp.ui.hvtest

/**
 * SPEN switchgear test voltage (kVrms) by nominal voltage. [inServiceKvRms] is the in-service
 * value; [newKvRms] is the new-equipment value, or null when none is given.
 */
data class SpenSwitchgear(val label: String, val newKvRms: Double?, val inServiceKvRms: Double)
