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
 * System-voltage picker for fault location, writing the chosen band straight into voltageBand.
 */
private class FaultLocationVoltageBandSection(
    private val teal: Long,
    private val voltageBand: MutableState<FaultVoltageBand>,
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
                    label = "System Voltage",
                    items = FaultVoltageBand.entries.map { band -> band.displayName },
                    selectedIndex = FaultVoltageBand.entries.indexOf(voltageBand.value),
                    dropdownTeal = teal,
                    onSelect = remember { { i: Int -> voltageBand.value = FaultVoltageBand.entries[i] } }
                )
            }
        }
    }
}
