package com.qualemex.relayapp.ui.hvtest

/** The three top tabs of the HV test screen. */
enum class TestTab(val displayName: String) {
    /**
     * Reordering constants changes ordinal and entries order, so list-driven tabs follow it.
     */
    CABLES("Cables"),
    SWITCHGEAR("Switchgear"),
    TRANSFORMERS("Transformers"),
}
