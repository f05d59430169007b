/*
 * One row of enwlCableTests: a voltage label, two nullable kV figures and a free-text note.
 */
package com.qualemex.relayapp.ui.hvtest

data class EnwlCableTest(
    val label: String,
    val coreCoreKv: Double?,
    val coreEarthKv: Double?,
    val notes: String,
)
