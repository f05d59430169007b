/*
 * Builds a one-line prompt naming the first missing input for the current solve mode, checking the
 * inputs in a fixed order so that only one gap is named at a time.
 */
package com.qualemex.relayapp.ui.power

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.theme.BtsColors

@Composable
internal fun SolveHint(
    lineVoltage: Double?, current: Double?, powerValue: Double?,
    colors: BtsColors,
    solveMode: MutableState<SolveMode>
) {
    // In POWER mode, voltage and current are only checked for null; once both are present, the
    // fallback names the power factor.
    val message = if (solveMode.value == SolveMode.POWER) {
        when {
            lineVoltage == null -> "a voltage"
            current == null -> "a current"
            else -> "a power factor between 0 and 1"
        }
    } else {
        when {
            // Other modes also reject a non-positive voltage, so 0.0 gives "a voltage above 0".
            lineVoltage == null || lineVoltage <= 0.0 -> "a voltage above 0"
            powerValue == null -> "a load power"
            else -> "a power factor between 0 and 1"
        }
    }
    // The final word follows the mode: POWER gives "calculate power", and any other mode gives
    // "calculate current".
    Text(
        "Enter $message to calculate ${if (solveMode.value == SolveMode.POWER) "power" else "current"}",
        modifier = Modifier.padding(16.dp),
        color = colors.textMuted,
        fontSize = 13.sp,
        textAlign = TextAlign.Center
    )
}
