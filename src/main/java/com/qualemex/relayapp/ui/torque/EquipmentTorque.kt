package com.qualemex.relayapp.ui.torque

// Equipment connection torque (N-m)
data class EquipmentTorque(
    val equipment: String,
    val connection: String,
    val torqueNm: Double
)
