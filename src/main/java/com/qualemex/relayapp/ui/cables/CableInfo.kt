package com.qualemex.relayapp.ui.cables

/**
 * insetCaption is optional and stays null unless a caller supplies one.
 */
private data class CableInfo(
    val name: String,
    val sub: String,
    val oneLine: String,
    val chips: List<CableChip>,
    val layers: List<String>,
    val spot: String,
    val era: String,
    val watch: String,
    val insetCaption: String? = null,
    val draw: (Diag, Boolean) -> Unit,
)
