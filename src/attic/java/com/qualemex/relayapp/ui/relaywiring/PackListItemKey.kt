package com.qualemex.relayapp.ui.relaywiring

/** Maps a pack list index to the key of the item at that index. */
private class PackListItemKey(
    private val key: (RelayLibrary.PackMeta) -> String,
    private val items: List<RelayLibrary.PackMeta>,
) : (Int) -> Any {
    /**
     * The index must be within items, otherwise List.get throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
