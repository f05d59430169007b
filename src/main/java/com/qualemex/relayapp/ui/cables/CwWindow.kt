package com.qualemex.relayapp.ui.cables

/** Gland size window: maximum bedding diameter, overall-diameter and
 *  armour ranges, and the matching shroud. */
data class CwWindow(
    val beddingMax: Double,
    val odMin: Double,
    val odMax: Double,
    val armMin: Double,
    val armMax: Double,
    val shroud: String
)
