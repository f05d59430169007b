package com.qualemex.relayapp.ui.hvtest

/** SPEN cable test voltages for one operating voltage (null = no value given). */
data class SpenCableTest(
    val label: String,
    val beltedPpKv: Double?,
    val beltedPeKv: Double?,
    val screenedPeKv: Double?,
)
