package com.qualemex.relayapp.ui.cables

/** Core configuration, with labels for multi-core and single-core cables. */
enum class CoreConfig(val multiDisplay: String, val singleDisplay: String) {
    TWO("2-core (1-ph / DC)", "2 cables (1-ph / DC)"),
    /**
     * One entry serves both three-core and four-core layouts.
     */
    THREE_FOUR("3/4-core (3-phase)", "3/4 cables (3-phase)")
}
