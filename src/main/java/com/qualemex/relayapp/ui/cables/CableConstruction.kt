/*
 * Five cable construction types, each with a display name giving core count and armouring.
 */
package com.qualemex.relayapp.ui.cables

enum class CableConstruction(val displayName: String) {
    SWA_MULTI("Multi-core SWA (Armoured)"),
    MULTI_NON_ARM("Multi-core Non-armoured"),
    SINGLE_NON_ARM("Single-core Non-armoured"),
    SINGLE_AWA("Single-core AWA (Armoured)"),
    FLAT_TE("Flat Twin & Earth"),
}
