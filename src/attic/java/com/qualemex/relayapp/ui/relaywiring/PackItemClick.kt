package com.qualemex.relayapp.ui.relaywiring

/** Click handler for a pack row: passes the pack's id to [onPack]. */
private class PackItemClick(
    private val onPack: (String) -> Unit,
    private val pack: RelayLibrary.PackMeta,
) : () -> Unit {
    /**
     * The handler gets only the pack's id, not the whole PackMeta.
     */
    override fun invoke() = onPack(pack.id)
}
