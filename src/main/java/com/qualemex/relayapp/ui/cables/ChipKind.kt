package com.qualemex.relayapp.ui.cables

/** Category of a [CableChip]. */
private enum class ChipKind { HV, LV, CNE, SNE }
