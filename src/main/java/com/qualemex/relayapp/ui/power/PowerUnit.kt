package com.qualemex.relayapp.ui.power

/**
 * W and kW are real power, MVA apparent; real power equals apparent power times power factor.
 */
enum class PowerUnit(val displayName: String) {
    W("W"),
    KW("kW"),
    MVA("MVA"),
}
