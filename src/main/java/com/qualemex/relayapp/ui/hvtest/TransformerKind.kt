package com.qualemex.relayapp.ui.hvtest

/** Kind of transformer a row describes. */
enum class TransformerKind(val displayName: String) {
    /**
     * displayName is label text only; name() and ordinal come from the constants.
     */
    GROUND_MOUNTED("Ground Mounted"),
    INSTRUMENT("Instrument (VT/CT)"),
}
