package com.qualemex.relayapp.ui.cables

/** TDR fault-distance ranges and the equipment that covers each. */
enum class TdrRange(val displayName: String, val equipment: List<String>) {
    /**
     * Only these labels carry the distances; no numeric bounds are stored.
     */
    UP_TO_8KM("≤ 8 km", listOf("TDR2050")),
    KM_8_TO_100("8–100 km", listOf("TELEFLEX SX-1")),
    OVER_100KM("> 100 km", listOf("Teleflex VX-PT V2", "Teleflex RDR"))
}
