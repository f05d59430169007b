/*
 * Lists five vector group categories, each labelled by winding connections plus group code.
 */
package com.qualemex.relayapp.ui.transformer

enum class VectorGroupCategory(val displayName: String) {
    DELTA_STAR("Delta-Star (Dyn)"),
    STAR_DELTA("Star-Delta (YNd)"),
    STAR_STAR("Star-Star (YNyn)"),
    DELTA_DELTA("Delta-Delta (Dd)"),
    SINGLE_PHASE("Single Phase (Ii)")
}
