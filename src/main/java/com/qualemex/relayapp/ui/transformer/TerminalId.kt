package com.qualemex.relayapp.ui.transformer

/**
 * Identifies a terminal by its winding and terminal name.
 */
internal data class TerminalId(val winding: Int, val terminal: String)
