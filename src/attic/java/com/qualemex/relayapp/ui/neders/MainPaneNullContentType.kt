/*
 * A content-type function that ignores its item and always returns null.
 */
package com.qualemex.relayapp.ui.neders

internal val mainPaneNullContentType: (Any?) -> Nothing? = { null }
