/*
 * Internal enum of three winding forms: star, delta and single phase.
 */
package com.qualemex.relayapp.ui.transformer

internal enum class WindingShape {
    STAR,
    DELTA,
    SINGLE_PHASE
}
