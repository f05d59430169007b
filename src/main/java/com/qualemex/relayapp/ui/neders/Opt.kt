package com.qualemex.relayapp.ui.neders

/** A selectable option with its key, title, subtitle and flag value. */
internal data class Opt(val key: String, val title: String, val subtitle: String, val flagged: Int)
