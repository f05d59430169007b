package com.qualemex.relayapp.ui.cables

/**
 * Bedding and overall-diameter maxima together with the matching shroud.
 */
data class BwWindow(val beddingMax: Double, val odMax: Double, val shroud: String)
