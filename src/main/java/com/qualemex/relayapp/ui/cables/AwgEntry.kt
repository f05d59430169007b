package com.qualemex.relayapp.ui.cables

/**
 * One AWG size with its kcmil and mm² equivalents and the matching IEC size.
 */
internal data class AwgEntry(val label: String, val kcmil: String, val mm2: String, val iec: Double)
