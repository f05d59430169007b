package com.qualemex.relayapp.ui.cables

/** Category of a [CableChip]. */
internal enum class ChipKind { HV, LV, CNE, SNE }
