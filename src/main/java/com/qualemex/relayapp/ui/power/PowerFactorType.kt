/*
 * Tells lagging from leading power factor, each with its display label.
 */
package com.qualemex.relayapp.ui.power

enum class PowerFactorType(val displayName: String) {
    LAGGING("Lagging"),
    LEADING("Leading"),
}
