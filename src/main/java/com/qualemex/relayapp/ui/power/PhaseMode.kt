/*
 * Lists the two phase configurations, each with its display label.
 */
package com.qualemex.relayapp.ui.power

enum class PhaseMode(val displayName: String) {
    SINGLE_PHASE("Single Phase"),
    THREE_PHASE("Three Phase"),
}
