package com.qualemex.relayapp.ui.cables

/** A labelled chip of a given kind shown for a cable. */
internal data class CableChip(val label: String, val kind: ChipKind)
