package com.qualemex.relayapp.ui.torque

/**
 * The torque screen's manufacturer chips, in declaration order; display is the chip label.
 */
internal enum class TorqueManufacturer(val display: String) {
    SCHNEIDER("Schneider"),
    ABB("ABB")
}
