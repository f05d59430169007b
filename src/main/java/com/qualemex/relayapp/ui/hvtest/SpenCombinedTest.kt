package com.qualemex.relayapp.ui.hvtest

/** SPEN combined test voltages for one operating voltage: [ppKv] and [peKv] in kV. */
data class SpenCombinedTest(val label: String, val ppKv: Double, val peKv: Double)
