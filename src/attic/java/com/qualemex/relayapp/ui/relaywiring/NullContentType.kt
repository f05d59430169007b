package com.qualemex.relayapp.ui.relaywiring

/** Default content type for the pack list items: none. */
private object NullContentType : (Any) -> Any? {
    /**
     * Every item returns null, so all items share one content type.
     */
    override fun invoke(item: Any) = null
}
