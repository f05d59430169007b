/*
 * Bundles one test's walkthrough text, steps, criteria and a display color.
 */
package com.qualemex.relayapp.ui.lvcb

import androidx.compose.ui.graphics.Color

/**
 * No field has a default, so every value must be supplied.
 */
data class TestWalkthrough(
    val testName: String,
    val testAbbreviation: String,
    val overview: String,
    val applicableTypes: String,
    val estimatedTime: String,
    val equipmentNeeded: List<String>,
    val steps: List<WalkthroughStep>,
    val passFailCriteria: List<String>,
    val commonIssues: List<Pair<String, String>>,
    val color: Color
)
