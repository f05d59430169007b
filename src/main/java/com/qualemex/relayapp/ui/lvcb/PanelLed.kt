/*
 * Seven indicator identifiers visible only inside this module, carrying nothing beyond their name
 * and ordinal.
 */
package com.qualemex.relayapp.ui.lvcb

internal enum class PanelLed {
    LT_PU,
    LT_T,
    ST_PU,
    ST_T,
    INST,
    GF_PU,
    GF_T
}
