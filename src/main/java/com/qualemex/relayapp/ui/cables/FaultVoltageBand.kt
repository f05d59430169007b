package com.qualemex.relayapp.ui.cables

/** Voltage band of the faulted circuit; [splitByLength] marks the bands
 *  whose values are split by cable length. */
internal enum class FaultVoltageBand(val displayName: String, val splitByLength: Boolean) {
    UNDER_5KV("< 5 kV", true),
    KV_5_TO_15("5…15 kV", true),
    /**
     * From 15 kV upward, values are not split by cable length.
     */
    KV_15_TO_25("15…25 kV", false),
    UP_TO_66KV("≤ 66 kV", false)
}
