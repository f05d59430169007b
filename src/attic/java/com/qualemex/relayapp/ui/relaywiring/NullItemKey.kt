package com.qualemex.relayapp.ui.relaywiring

// Default per-item lambda for a lazy list: every item maps to null.
val NullItemKey: (Any?) -> Any? = { null }
