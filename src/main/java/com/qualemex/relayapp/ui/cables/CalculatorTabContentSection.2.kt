package com.qualemex.relayapp.ui.cables

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shows the ambient and grouping correction pickers for air-laid methods, or only a warning when
 * the method is buried.
 */
private class CalculatorTabContentSection(
    private val isBuried: Boolean,
    private val effectiveInsulation: CableInsulation,
    private val blue: Long,
    private val ambientTemp: MutableIntState,
    private val groupCount: MutableIntState,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        with(columnScope) {
            // Buried runs show no dropdowns, so ambientTemp and groupCount keep their last values
            // unchanged here.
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
                    CableInsulation.PVC_70 -> CableData.pvcAmbientFactors.keys.toList()
                    CableInsulation.XLPE_90 -> CableData.xlpeAmbientFactors.keys.toList()
                }
                // indexOf gives -1 when the stored temperature isn't a key for this insulation,
                // e.g. after switching PVC to XLPE. The first entry is then shown, but the state
                // only changes once the user picks.
                val coercedTemp = tempList.indexOf(ambientTemp.intValue).coerceAtLeast(0)
                // Keys compare by content, so the setter is rebuilt only when the temperature list
                // itself changes.
                val setTemp = remember(tempList) {
                    { idx: Int -> ambientTemp.intValue = tempList[idx] }
                }
                StyledDropdown(
                    label = "Ambient Air Temperature",
                    items = tempList.map { temp -> "$temp °C" },
                    selectedIndex = coercedTemp,
                    dropdownTeal = blue,
                    onSelect = setTemp
                )
                Spacer(Modifier.height(12.dp))

                // Grouping Factor — dropdown of the tabulated circuit counts
                val groupList = CableData.groupingFactors.keys.toList()
                // A count that isn't tabulated falls back to showing the first grouping entry in
                // the same way.
                val coercedGroup = groupList.indexOf(groupCount.intValue).coerceAtLeast(0)
                val setGroup = remember(groupList) {
                    { idx: Int -> groupCount.intValue = groupList[idx] }
                }
                StyledDropdown(
                    label = "Circuits Grouped Together",
                    items = groupList.map { count ->
                        if (count == 1) "1 circuit (isolated)" else "$count circuits"
                    },
                    selectedIndex = coercedGroup,
                    dropdownTeal = blue,
                    onSelect = setGroup
                )
            }
        }
    }
}
