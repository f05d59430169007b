package com.qualemex.relayapp.ui.cables

import androidx.compose.ui.graphics.Color

/** Fixed colours used for the cable cross-section drawings. */
internal object CableInk {
    /**
     * Packed ARGB literals: the leading 0xFF alpha byte makes every colour fully opaque. As object
     * members, these are single shared instances created on first access.
     */
    val outline = Color(0xFF0A0F1C)
    val cu = Color(0xFFD98E4A)        // copper conductor
    val al = Color(0xFFC6CDD6)        // aluminium conductor
    val steel = Color(0xFF7E8798)
    val lead = Color(0xFF9BA1AE)
    val paper = Color(0xFFD3BC8D)     // paper insulation
    val xlpe = Color(0xFFECEAE2)      // XLPE
    val semi = Color(0xFF111319)      // semiconducting layer
    val pvc = Color(0xFF171A22)       // PVC
    val red = Color(0xFFC7402F)
    val hess = Color(0xFF59452C)      // hessian
    val bitu = Color(0xFF3A2F1E)      // bituminous compound
    val rub = Color(0xFF74806F)
    val filler = Color(0xFFA9946B)    // fillers
    val cover = Color(0xFF2A2F3C)
    val tape = Color(0xFF3B4252)
    val bedding = Color(0xFF2A3040)
    val badgeRing = Color(0xFFABB6C9)
}
