/*
 * Pairs an integer id with a multiple and time kept as text.
 */
package com.qualemex.relayapp.ui.curveid

/**
 * Both text fields are mutable and start empty unless supplied.
 */
data class TestPointInput(
    val id: Int,
    var multiple: String = "",
    var time: String = ""
)
