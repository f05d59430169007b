package com.qualemex.relayapp.ui.cables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.theme.BtsColors

@Composable
internal fun ColumnScope.CalculatorTabContentSection(
    colors: BtsColors,
    cyan: Color,
    green: Color,
    orange: Color,
    terminations90State: MutableState<Boolean>,
    insulationState: MutableState<CableInsulation>,
    availableInsulations: List<CableInsulation>,
    constructionState: MutableState<CableConstruction>,
    availableCoreConfigs: List<CoreConfig>,
    coreConfigState: MutableState<CoreConfig>,
    solveModeState: MutableState<CableSolveMode>,
    requiredCurrentInputState: MutableState<String>,
    availableCsas: List<Double>,
    csaState: MutableState<Double>,
    methodState: MutableState<InstallMethod>,
    availableMethods: List<InstallMethod>,
) {

    // ── Solve mode chips ─────────────────────────────────────────────────
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each chip gets weight 1f, so all modes share the row width equally whatever the label
        // length.
        CableSolveMode.entries.forEach { mode ->
            ModeChip(
                label = mode.displayName,
                selected = solveModeState.value == mode,
                activeColor = cyan,
                modifier = Modifier.weight(1f),
                onClick = { solveModeState.value = mode },
            )
        }
    }
    Spacer(Modifier.height(12.dp))
    // ── Construction ─────────────────────────────────────────────────────
    StyledDropdown(
        label = "Construction",
        options = CableConstruction.entries.map { it.displayName },
        selectedIndex = CableConstruction.entries.indexOf(constructionState.value),
        accentColor = cyan,
        onSelect = { constructionState.value = CableConstruction.entries[it] },
    )

    Spacer(Modifier.height(12.dp))

    // ── Insulation ───────────────────────────────────────────────────────
    StyledDropdown(
        label = "Insulation",
        options = availableInsulations.map { it.displayName },
        selectedIndex = availableInsulations.indexOf(insulationState.value).coerceAtLeast(0),
        accentColor = cyan,
        onSelect = { insulationState.value = availableInsulations[it] },
    )

    Spacer(Modifier.height(12.dp))

    // ── Terminations (only for XLPE when PVC is also available) ──────────
    AnimatedVisibility(
        visible = insulationState.value == CableInsulation.XLPE_90 &&
                  availableInsulations.contains(CableInsulation.PVC_70),
        enter = expandVertically() + fadeIn(),
        exit  = shrinkVertically() + fadeOut(),
    ) {
        TerminationsSection(
            checked            = terminations90State.value,
            green              = green,
            orange             = orange,
            colors             = colors,
            onCheckedChange    = { terminations90State.value = it },
        )
    }

    // ── Core Configuration (only when more than one is available) ────────
    if (availableCoreConfigs.size > 1) {
        // Single-core constructions label each config with singleDisplay and others with
        // multiDisplay. The same list item is stored either way; only the label text differs.
        val singleNon = constructionState.value == CableConstruction.SINGLE_NON_ARM
        val singleSWA = constructionState.value == CableConstruction.SINGLE_AWA
        val isSingle  = singleNon || singleSWA
        StyledDropdown(
            label = "Core Configuration",
            options = availableCoreConfigs.map { if (isSingle) it.singleDisplay else it.multiDisplay },
            selectedIndex = availableCoreConfigs.indexOf(coreConfigState.value).coerceAtLeast(0),
            accentColor = cyan,
            onSelect = { coreConfigState.value = availableCoreConfigs[it] },
        )
        Spacer(Modifier.height(12.dp))
    }

    // ── Required current input — only shown in SIZE mode ─────────────────
    if (solveModeState.value == CableSolveMode.SIZE) {
        // The raw text is stored without parsing, so empty or non-numeric input is kept as typed.
        // csaState is not touched in this mode.
        BtsTextField(
            value         = requiredCurrentInputState.value,
            onValueChange = { requiredCurrentInputState.value = it },
            label         = "Required Current — Ib or In (A)",
            modifier      = Modifier.fillMaxWidth(),
            accent   = cyan,
        )
        Spacer(Modifier.height(12.dp))
    } else {
        // Other modes: pick the CSA from the available sizes
        if (availableCsas.isNotEmpty()) {
            StyledDropdown(
                label         = "CSA (Cross-Sectional Area)",
                options       = availableCsas.map { mm2 -> formatCsa(mm2) },
                selectedIndex = availableCsas.indexOf(csaState.value).coerceAtLeast(0),
                accentColor   = cyan,
                onSelect      = { csaState.value = availableCsas[it] },
            )
            Spacer(Modifier.height(12.dp))
        }
    }

    // ── Installation Method ──────────────────────────────────────────────
    if (availableMethods.isNotEmpty()) {
        StyledDropdown(
            label         = "Installation Method",
            options       = availableMethods.map { it.displayName },
            selectedIndex = availableMethods.indexOf(methodState.value).coerceAtLeast(0),
            accentColor   = cyan,
            onSelect      = { methodState.value = availableMethods[it] },
        )
    } else {
        // methodState is not cleared here, so it still holds the last method picked.
        Text(
            "No method data for this combination.",
            color     = orange,
            fontSize  = 12.sp,
        )
    }
}
