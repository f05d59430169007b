package com.qualemex.relayapp.ui.cables

/** One row of a lookup table: a CSA and three column values. */
internal data class LookupRow(
    val csa: String,
    val col1: String,
    val col2: String,
    val col3: String
)
