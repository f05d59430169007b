/*
 * Three setting variants, each pairing a display label with a short description.
 */
package com.qualemex.relayapp.ui.lvcb

enum class OcrType(val displayName: String, val description: String) {
    AGR_L("AGR-L Type", "Standard type with rotary switches"),
    AGR_R("AGR-R Type", "Remote setting type"),
    AGR_S("AGR-S Type", "Digital setting type with LCD")
}
