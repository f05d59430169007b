package com.qualemex.relayapp.ui.relaywiring

/** Maps a pack list index to the content type of the item at that index. */
private class PackListItemContentType(
    private val contentType: (RelayLibrary.PackMeta) -> Any?,
    private val items: List<RelayLibrary.PackMeta>,
) : (Int) -> Any? {
    /**
     * The index must be within items, otherwise List.get throws.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
