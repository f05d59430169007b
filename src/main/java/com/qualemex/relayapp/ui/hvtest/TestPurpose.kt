/*
 * Enumerates test purposes, each carrying a display label and a numeric factor.
 */
package com.qualemex.relayapp.ui.hvtest

enum class TestPurpose(val displayName: String, val factor: Double) {
    INSTALLATION("Installation (Pre-jointing)", 1.0),
    COMMISSIONING("Commissioning (Acceptance)", 1.0),
    /**
     * The final three entries share factor 0.8.
     */
    MAINTENANCE("Post Maintenance", 0.8),
    REPAIR("Post Repair", 0.8),
    DE_ENERGISED("Post De-energised >28d", 0.8)
}
