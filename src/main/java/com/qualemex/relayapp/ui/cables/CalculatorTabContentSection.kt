/*
 * Builds the input half of a cable calculator screen as two ColumnScope composables that hold no
 * state of their own. The first renders solve-mode chips and dropdowns for construction,
 * insulation, core configuration, CSA or required current, and installation method. Every choice
 * is written straight back into MutableState objects the caller owns, so the caller recomputes the
 * available lists on the next recomposition. The second renders ambient-temperature and grouping
 * pickers fed from CableData maps, or only a warning when the placement is buried.
 */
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
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * Callers pass lists already filtered for the current selections. This function only shows and
 * writes state; it never checks that a held value is in its list.
 */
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
        // There is one chip per enum entry, each weighted equally so they share the row width.
        // Tapping a chip writes the mode, which switches the lower section between typed current
        // entry and CSA selection.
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
    // Construction lists every enum entry, so indexOf always finds the held value and needs no
    // floor, unlike the filtered lists below.
    Spacer(Modifier.height(12.dp))
    // ── Construction ─────────────────────────────────────────────────────
    StyledDropdown(
        label = "Construction",
        options = CableConstruction.entries.map { it.displayName },
        selectedIndex = CableConstruction.entries.indexOf(constructionState.value),
        accentColor = cyan,
        onSelect = { constructionState.value = CableConstruction.entries[it] },
    )

    // If the held insulation is missing from availableInsulations, indexOf gives -1 and is floored
    // to 0. The dropdown then shows the first entry while insulationState still holds the old
    // value.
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
        // The checkbox appears only when XLPE is picked and PVC is also offered. For example,
        // [PVC_70, XLPE_90] with XLPE_90 selected shows it, while [XLPE_90] alone hides it. Hiding
        // it does not reset terminations90State, so an earlier tick stays set.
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
        // Single-core constructions (non-armoured or AWA) label configs with singleDisplay and
        // others with multiDisplay. Only the labels change; list order stays the same, so an index
        // still maps to the same CoreConfig.
        val singleNon = constructionState.value == CableConstruction.SINGLE_NON_ARM
        val singleAWA = constructionState.value == CableConstruction.SINGLE_AWA
        val isSingle  = singleNon || singleAWA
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
        // The text is stored exactly as typed, with no parsing or validation here.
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
            // When availableCsas is empty, nothing is drawn and csaState keeps its last value.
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
        // This note replaces the dropdown when no method fits the current choices, and methodState
        // is left unchanged.
        Text(
            "No method data for this combination.",
            color     = orange,
            fontSize  = 12.sp,
        )
    }
}

/**
 * When isBuried is true, only the warning is drawn. Otherwise the temperature list follows
 * effectiveInsulation and the grouping list is fixed.
 */
@Composable
internal fun ColumnScope.CorrectionFactorsSection(
    isBuried: Boolean,
    effectiveInsulation: CableInsulation,
    blue: Color,
    ambientTemp: MutableIntState,
    groupCount: MutableIntState,
) {
    if (isBuried) {
        InlineWarning(
            "Method D is buried — the air corrections (4B1 ambient, 4C1 grouping) " +
                    "don't apply and are disabled. Base rating assumes 20 °C soil, 0.7 m " +
                    "depth, single circuit; for other soil temperatures or grouped buried " +
                    "circuits apply Tables 4B2 / 4C2–4C3 manually."
        )
    } else {
        // Ambient Temperature — context-sensitive dropdown based on insulation
        val tempList = when (effectiveInsulation) {
            // The when has no else branch, so it compiles only while these two cases cover every
            // CableInsulation value.
            CableInsulation.PVC_70 -> CableData.pvcAmbientFactors.keys.toList()
            CableInsulation.XLPE_90 -> CableData.xlpeAmbientFactors.keys.toList()
        }
        // The host moves ambientTemp onto this list when the insulation changes; the index is
        // still floored at 0 for the frame before it does.
        val tempIndex = tempList.indexOf(ambientTemp.intValue).coerceAtLeast(0)
        // remember is keyed on tempList, so the setter is rebuilt when an insulation change swaps
        // the list. A kept closure would otherwise map indices onto the old keys. Index 2 writes
        // tempList[2].
        val setTemp = remember(tempList) {
            { idx: Int -> ambientTemp.intValue = tempList[idx] }
        }
        StyledDropdown(
            label = "Ambient Air Temperature",
            options = tempList.map { temp -> "$temp °C" },
            selectedIndex = tempIndex,
            accentColor = blue,
            onSelect = setTemp
        )
        Spacer(Modifier.height(12.dp))

        // Grouping Factor — dropdown of the tabulated circuit counts
        val groupList = CableData.groupingFactors.keys.toList()
        // A groupCount outside the tabulated keys shows the first entry but is not overwritten
        // until the user picks one.
        val groupIndex = groupList.indexOf(groupCount.intValue).coerceAtLeast(0)
        val setGroup = remember(groupList) {
            { idx: Int -> groupCount.intValue = groupList[idx] }
        }
        // Labels read "1 circuit (isolated)" for a count of 1, and "3 circuits" for a count of 3.
        StyledDropdown(
            label = "Circuits Grouped Together",
            options = groupList.map { count ->
                if (count == 1) "1 circuit (isolated)" else "$count circuits"
            },
            selectedIndex = groupIndex,
            accentColor = blue,
            onSelect = setGroup
        )
    }
}
