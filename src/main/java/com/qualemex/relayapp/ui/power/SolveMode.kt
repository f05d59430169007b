/*
 * Chooses the quantity to solve for, power or current, with labels.
 */
package com.qualemex.relayapp.ui.power

enum class SolveMode(val displayName: String) {
    POWER("Find Power"),
    CURRENT("Find Current"),
}
