/*
 * Draws one row of equal-width chips, one per PhaseMode entry, that writes the tapped mode into
 * the caller's MutableState, and below it a second chip row for VoltageType that is shown only
 * while THREE_PHASE is selected. Both rows read and write hoisted state, so a tap triggers
 * recomposition that updates the chip highlighting and the voltage row's visibility together.
 * Hiding the voltage row leaves voltageType unchanged, so the caller keeps its last value.
 */
package com.qualemex.relayapp.ui.power

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * Phase mode chips and, in three-phase mode only, the "Voltage Reference"
 * chips. Both selections are hoisted state passed in by the caller.
 */
@Composable
internal fun ColumnScope.PhaseModeSection(
    blue: Color,
    phaseMode: MutableState<PhaseMode>,
    colors: BtsColors,
    violet: Color,
    voltageType: MutableState<VoltageType>
) {
    // Phase mode selector — equal-width chips
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Looping over entries gives each enum constant its own chip, and weight(1f) splits the
        // width evenly; with two modes, each chip gets half of the row minus the 8dp gap.
        for (mode in PhaseMode.entries) {
            ModeChip(
                label = mode.displayName,
                selected = phaseMode.value == mode,
                accentColor = blue,
                modifier = Modifier.weight(1f)
            ) { phaseMode.value = mode }
        }
    }

    // Voltage type selector — only relevant for 3-phase mode
    AnimatedVisibility(
        visible = phaseMode.value == PhaseMode.THREE_PHASE,
        enter = expandVertically() + fadeIn(),
        exit = shrinkVertically() + fadeOut()
    ) {
        // The spacers sit inside the animated Column, so the 12dp gap grows and shrinks with the
        // row and leaves no empty space when it is hidden.
        Column {
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Voltage Reference",
                color = colors.textSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // This follows the phase-chip pattern with the violet accent; selection is an
                // equality test against the held value, so only the chip matching voltageType is
                // highlighted.
                for (type in VoltageType.entries) {
                    ModeChip(
                        label = type.displayName,
                        selected = voltageType.value == type,
                        accentColor = violet,
                        modifier = Modifier.weight(1f)
                    ) { voltageType.value = type }
                }
            }
        }
    }
}
