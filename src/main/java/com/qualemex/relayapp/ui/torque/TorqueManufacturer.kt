package com.qualemex.relayapp.ui.torque

/**
 * Private to this file, so only code here can use these labels.
 */
private enum class TorqueManufacturer(val display: String) {
    SCHNEIDER("Schneider"),
    ABB("ABB")
}
