package com.qualemex.relayapp.ui.torque

// Bolt torque for one bolt size and pitch, with a value for each of two classes.
data class TorqueValue(
    val boltSize: String,
    val pitch: String,
    val classA: Double,
    val classB: Double
)
