package com.qualemex.relayapp.ui.torque

// Bolt torque in Nm for one bolt size and pitch, for property classes 8.8 and 10.9.
data class TorqueValue(
    val boltSize: String,
    val pitch: String,
    val class88: Double,
    val class109: Double
)
