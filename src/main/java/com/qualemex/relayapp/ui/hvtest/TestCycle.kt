package com.qualemex.relayapp.ui.hvtest

/** Asset-life-cycle stage of a test. */
enum class TestCycle(val displayName: String) {
    /**
     * Declaration order sets ordinal and entries order; reordering changes both.
     */
    INSTALLATION("Installation (Pre-jointing)"),
    COMMISSIONING("Commissioning (Acceptance)"),
    POST_MAINTENANCE("Post Maintenance"),
    POST_REPAIR("Post Repair"),
    RE_ENERGISATION("Return from De-energisation"),
}
