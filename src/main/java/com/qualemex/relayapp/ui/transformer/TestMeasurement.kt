/*
 * One measurement's description and symbol, listed within each TestCondition's measurements.
 */
package com.qualemex.relayapp.ui.transformer

data class TestMeasurement(
    val description: String,
    val symbol: String
)
