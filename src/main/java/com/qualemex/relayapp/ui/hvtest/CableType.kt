/*
 * Defines the two cable types, each paired with a human-readable label.
 */
package com.qualemex.relayapp.ui.hvtest

enum class CableType(val displayName: String) {
    XLPE("XLPE / Polymeric"),
    PILC("PILC / Paper")
}
