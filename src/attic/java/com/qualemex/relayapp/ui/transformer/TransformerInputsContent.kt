/*
 * Lays out the transformer calculator's input form: a power field with a unit toggle, primary and
 * secondary voltage fields in kV, then a divider and optional primary and secondary current fields
 * in amps. Every field is bound to a MutableState that the caller owns. Each field reads its
 * state's value for display and writes every edit straight back, so the holder of those states
 * sees the raw text as typed and recomposes when it changes.
 */
package com.qualemex.relayapp.ui.transformer

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * The states are passed in rather than created here, so their values are shared with the caller
 * and outlive this object. The green colour is the accent for every voltage and current field.
 */
private class TransformerInputsContent(
    private val powerInputState: MutableState<String>,
    private val powerUnitMVAState: MutableState<Boolean>,
    private val primaryVoltageInputState: MutableState<String>,
    private val secondaryVoltageInputState: MutableState<String>,
    private val primaryCurrentInputState: MutableState<String>,
    private val secondaryCurrentInputState: MutableState<String>,
    private val colors: BtsColors,
    private val green: Color
) {
    @Composable
    fun ColumnScope.Content() {
        // The unit flag is kept apart from the power text, so switching the MVA toggle only writes
        // the Boolean state and leaves the typed number unchanged.
        PowerInputRow(
            powerValue = powerInputState.value,
            onPowerChange = { value -> powerInputState.value = value },
            powerUnitMVA = powerUnitMVAState.value,
            onUnitChange = { unit -> powerUnitMVAState.value = unit }
        )

        Spacer(modifier = Modifier.height(12.dp))

        InputRow(
            label = "Primary Voltage",
            value = primaryVoltageInputState.value,
            onChange = { value -> primaryVoltageInputState.value = value },
            unit = "kV",
            placeholder = "e.g. 33",
            accentColor = green
        )

        Spacer(modifier = Modifier.height(12.dp))

        InputRow(
            label = "Secondary Voltage",
            value = secondaryVoltageInputState.value,
            onChange = { value -> secondaryVoltageInputState.value = value },
            unit = "kV",
            placeholder = "e.g. 11",
            accentColor = green
        )

        Spacer(modifier = Modifier.height(12.dp))

        HorizontalDivider(color = colors.border)

        Spacer(modifier = Modifier.height(12.dp))

        // This caption and the two current fields below it are the alternative path for when no
        // power rating is entered.
        Text(
            text = "Or enter current (if power unknown)",
            color = colors.textSecondary,
            fontSize = 12.sp
        )

        Spacer(modifier = Modifier.height(12.dp))

        InputRow(
            label = "Primary Current",
            value = primaryCurrentInputState.value,
            onChange = { value -> primaryCurrentInputState.value = value },
            unit = "A",
            placeholder = "Optional",
            accentColor = green
        )

        Spacer(modifier = Modifier.height(12.dp))

        InputRow(
            label = "Secondary Current",
            value = secondaryCurrentInputState.value,
            onChange = { value -> secondaryCurrentInputState.value = value },
            unit = "A",
            placeholder = "Optional",
            accentColor = green
        )
    }
}
