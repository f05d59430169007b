/*
 * Two solve directions: rating from a given size, or size from a current.
 */
package com.qualemex.relayapp.ui.cables

enum class CableSolveMode(val displayName: String) {
    RATING("Rating from Size"),
    SIZE("Size from Current"),
}
