package com.qualemex.relayapp.ui.cables

/** Gland branch: steel-wire armoured or unarmoured cable. */
internal enum class GlandCableKind { SWA, UNARMOURED }
