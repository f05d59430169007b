/*
 * Renders a power calculator card inside an existing Column, for a mode that solves either power
 * from voltage and current or current from power. The caller owns every MutableState and passes
 * already-parsed numbers (voltage, lineVoltage, current, pf) plus the pfOutOfRange flag. Edits and
 * chip taps are written straight back into those states, and the next recomposition recomputes
 * everything from them. The solve mode selects both which input field is shown and which result
 * branch runs at the bottom. Those results use the chosen phase mode, power factor type and power
 * unit.
 */
package com.qualemex.relayapp.ui.power

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.sqrt

/**
 * Reading each state's value during composition makes any edit recompose this card; the plain
 * Double? parameters are only read here, never written.
 */
@Composable
internal fun ColumnScope.PowerScreenCardContent(
    phaseModeState: MutableState<PhaseMode>,
    green: Color,
    violet: Color,
    solveModeState: MutableState<SolveMode>,
    voltageTypeState: MutableState<VoltageType>,
    voltage: Double?,
    voltageInputState: MutableState<String>,
    currentInputState: MutableState<String>,
    powerUnitState: MutableState<PowerUnit>,
    powerInputState: MutableState<String>,
    pfInputState: MutableState<String>,
    colors: BtsColors,
    orange: Color,
    cyan: Color,
    pfTypeState: MutableState<PowerFactorType>,
    blue: Color,
    lineVoltage: Double?,
    current: Double?,
    pf: Double?,
    pfOutOfRange: Boolean,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // One equally weighted chip per SolveMode entry; writing the mode swaps both the middle
        // input field and the result branch below.
        SolveMode.entries.forEach { mode ->
            ModeChip(
                mode.displayName,
                solveModeState.value == mode,
                green,
                Modifier.weight(1f),
            ) { solveModeState.value = mode }
        }
    }
    Spacer(Modifier.height(12.dp))
    val voltageInput = voltageInputState.value
    // Only three-phase distinguishes line-to-line from line-to-neutral in the label; single-phase
    // always gets the generic label.
    val voltageLabel = if (phaseModeState.value == PhaseMode.THREE_PHASE) {
        if (voltageTypeState.value == VoltageType.LINE) "Voltage L-L (V)" else "Voltage L-N (V)"
    } else {
        "Voltage (V)"
    }
    BtsTextField(voltageInput, { voltageInputState.value = it }, voltageLabel, Modifier.fillMaxWidth(), green)
    // The hint only appears for three-phase with a parsed voltage, e.g. 400 V entered as LINE
    // shows about 230.9 V L-N, and 230 V entered otherwise shows about 398.4 V L-L.
    if (phaseModeState.value == PhaseMode.THREE_PHASE && voltage != null) {
        // Converts between line-to-line and line-to-neutral voltage
        val converted = if (voltageTypeState.value == VoltageType.LINE) {
            voltage / sqrt(3.0)
        } else {
            voltage * sqrt(3.0)
        }
        val conversionLabel = if (voltageTypeState.value == VoltageType.LINE) "L-N" else "L-L"
        BtsAnimatedValue(
            "$conversionLabel = ${formatVoltage(converted)}",
            violet,
            12.sp,
            Modifier.padding(start = 4.dp, top = 4.dp),
            FontWeight.Normal,
        )
    }
    Spacer(Modifier.height(12.dp))
    // POWER mode needs a current input; any other mode needs a load power whose unit is picked by
    // the chips beside it.
    if (solveModeState.value == SolveMode.POWER) {
        BtsTextField(
            currentInputState.value,
            { currentInputState.value = it },
            "Current (A)",
            Modifier.fillMaxWidth(),
            green,
        )
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BtsTextField(
                powerInputState.value,
                { powerInputState.value = it },
                "Load Power (${powerUnitState.value.displayName})",
                Modifier.weight(1f),
                green,
            )
            Column {
                PowerUnit.entries.forEach { unit ->
                    SmallChip(unit.displayName, powerUnitState.value == unit, green) {
                        powerUnitState.value = unit
                    }
                    // The 4 dp gap is added only after the KW chip, separating it from the chip
                    // that follows.
                    if (unit == PowerUnit.KW) {
                        Spacer(Modifier.height(4.dp))
                    }
                }
            }
        }
    }
    // Power factor input
    Spacer(Modifier.height(12.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BtsTextField(
            pfInputState.value,
            { pfInputState.value = it },
            "Power Factor",
            Modifier.weight(1f),
            green,
        )
        Column {
            // LAGGING is drawn in orange and every other type in cyan, matching the colours used
            // for reactive results.
            PowerFactorType.entries.forEach { type ->
                SmallChip(
                    type.displayName,
                    pfTypeState.value == type,
                    if (type == PowerFactorType.LAGGING) orange else cyan,
                ) { pfTypeState.value = type }
                if (type == PowerFactorType.LAGGING) {
                    Spacer(Modifier.height(4.dp))
                }
            }
        }
    }
    // The warning depends only on the caller's flag, and the same flag also blocks both result
    // branches further down.
    if (pfOutOfRange) {
        val errorColor = BtsAccents.red.on(colors)
        Row(
            modifier = Modifier.padding(start = 4.dp, top = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = errorColor,
            )
            Spacer(Modifier.width(4.dp))
            Text(
                text = "Power factor must be between 0 and 1",
                color = errorColor,
                fontSize = 12.sp,
            )
        }
    }
    // The angle is only shown for pf in (0, 1]; acos returns radians, so pf 0.8 gives 0.6435 rad,
    // or 36.9 degrees, shown as +36.9 when LAGGING and -36.9 otherwise.
    if (pf != null && pf > 0.0 && pf <= 1.0) {
        val angle = acos(pf) * (180.0 / PI)
        val sign = if (pfTypeState.value == PowerFactorType.LAGGING) "+" else "-"
        BtsAnimatedValue(
            "Phase angle: $sign${"%.1f".format(angle)}\u00B0",
            colors.textSecondary,
            12.sp,
            Modifier.padding(start = 4.dp, top = 4.dp),
            FontWeight.Normal,
        )
    }
    Spacer(Modifier.height(16.dp))
    HorizontalDivider(color = colors.border)
    Spacer(Modifier.height(16.dp))
    // A missing power factor is treated as unity
    val pfValue = pf ?: 1.0
    // sin phi is derived from pf, e.g. pf 0.8 gives 0.6; the guard returns 0 for pf above 1
    // instead of taking the square root of a negative number.
    val sinPhi = if (pfValue <= 1.0) sqrt(1 - pfValue * pfValue) else 0.0
    // Three-phase power uses the factor √3 with line voltage, while single-phase uses a factor of
    // 1.
    val sqrt3 = if (phaseModeState.value == PhaseMode.THREE_PHASE) sqrt(3.0) else 1.0
    // Reactive power is positive for LAGGING and negative for any other type.
    val reactiveSign = if (pfTypeState.value == PowerFactorType.LAGGING) 1.0 else -1.0
    val powerValue = powerInputState.value.toDoubleOrNull()
    // Worked example, three-phase, 400 V, 10 A, pf 0.8 lagging: S = 1.732 × 400 × 10 ≈ 6928 VA, P
    // ≈ 5543 W, Q ≈ +4157 VAR.
    if (solveModeState.value == SolveMode.POWER && lineVoltage != null && current != null && !pfOutOfRange) {
        val s = sqrt3 * lineVoltage * current
        val p = pfValue * s
        val q = sinPhi * s * reactiveSign
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            PowerResultDisplay("P (Active)", p, "W", green, Modifier.weight(1f))
            PowerResultDisplay("Q (Reactive)", q, "VAR", orange, Modifier.weight(1f))
            PowerResultDisplay("S (Apparent)", s, "VA", blue, Modifier.weight(1f))
        }
    } else if (solveModeState.value == SolveMode.CURRENT && lineVoltage != null && lineVoltage > 0.0 &&
        powerValue != null && pfValue > 0.0 && !pfOutOfRange
    ) {
        // Apparent power in VA; a kW input is active power and is divided by the power factor
        val apparent = if (powerUnitState.value == PowerUnit.KW) {
            // 5 kW at pf 0.8 gives 5000 / 0.8 = 6250 VA; the other unit is taken as apparent power
            // and only scaled by 1000.
            powerValue * 1000 / pfValue
        } else {
            1000 * powerValue
        }
        // I = S / (√3 × V), e.g. 6250 VA on 400 V three-phase gives about 9.02 A; the lineVoltage
        // > 0 and pfValue > 0 checks above keep both divisions away from zero.
        val current1 = apparent / (sqrt3 * lineVoltage)
        val reactive = sinPhi * apparent * reactiveSign
        val isKw = powerUnitState.value == PowerUnit.KW
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            CurrentResultDisplay("I (Current)", current1, green, Modifier.weight(1f))
            // The middle card shows whichever quantity was not entered: a kW input shows apparent
            // power S, and any other unit shows active power S × pf.
            PowerResultDisplay(
                if (isKw) "S (Apparent)" else "P (Active)",
                if (isKw) apparent else apparent * pfValue,
                if (isKw) "VA" else "W",
                blue,
                Modifier.weight(1f),
            )
            PowerResultDisplay("Q (Reactive)", reactive, "VAR", orange, Modifier.weight(1f))
        }
    } else {
        // Fallback when neither branch can compute. It asks for missing inputs, and otherwise says
        // to check the power factor. That second message also covers CURRENT mode with a
        // non-positive line voltage or power factor.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            color = colors.cardAlt,
        ) {
            Text(
                text = if (solveModeState.value == SolveMode.POWER) {
                    if (lineVoltage == null || current == null) "Enter voltage and current" else "Check the power factor"
                } else {
                    if (lineVoltage == null || powerValue == null) "Enter voltage and power" else "Check the power factor"
                },
                color = colors.textSecondary,
                fontSize = 12.sp,
                modifier = Modifier.padding(16.dp),
            )
        }
    }
}
