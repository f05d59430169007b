package com.qualemex.relayapp.ui.cables

/**
 * note is optional and stays null unless a caller supplies one.
 */
internal data class CableInfo(
    val name: String,
    val sub: String,
    val oneLine: String,
    val chips: List<CableChip>,
    val layers: List<String>,
    val identify: String,
    val era: String,
    val watch: String,
    val note: String? = null,
    val draw: (Diag, Boolean) -> Unit,
)
