package com.qualemex.relayapp.ui.cables

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Cable-length picker for fault location, writing the chosen range straight into tdrRange.
 */
private class FaultLocationCableLengthSection(
    private val teal: Long,
    private val tdrRange: MutableState<TdrRange>,
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        with(animatedVisibilityScope) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
            ) {
                Spacer(Modifier.height(12.dp))
                StyledDropdown(
                    label = "Cable Length",
                    items = TdrRange.entries.map { range -> range.displayName },
                    selectedIndex = TdrRange.entries.indexOf(tdrRange.value),
                    dropdownTeal = teal,
                    onSelect = remember { { i: Int -> tdrRange.value = TdrRange.entries[i] } }
                )
            }
        }
    }
}
