/*
 * Describes one walkthrough step and its icon.
 */
package com.qualemex.relayapp.ui.lvcb

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Warning and tip default to null, and subSteps defaults to an empty list.
 */
data class WalkthroughStep(
    val stepNumber: Int,
    val title: String,
    val description: String,
    val icon: ImageVector,
    val warning: String? = null,
    val tip: String? = null,
    val subSteps: List<String> = emptyList()
)
