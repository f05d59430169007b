package com.qualemex.relayapp.ui.power

/**
 * kW is real power, kVA apparent; kW equals kVA times power factor.
 */
enum class PowerUnit(val displayName: String) {
    KW("kW"),
    KVA("kVA"),
}
