/*
 * Runs the Calcs tab, in one of two modes: rating a chosen size, or finding the smallest size for
 * a required current. All inputs are local remembered state. Every composition passes them through
 * CableRating.resolve. The resolved choices are then written back, so the pickers and the stored
 * state agree. The results read from the same CableSelection.
 */
package com.qualemex.relayapp.ui.cables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Thermostat
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.components.BtsMissingInputHint
import com.qualemex.relayapp.ui.components.BtsResultStrip
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons

/**
 * Current rating (BS 7671 Appendix 4) of a chosen size, or the smallest size for a required
 * current, with the ambient and grouping corrections.
 */
@Composable
fun CalculatorTabContent() {
    val c = Bts.colors
    val cyan = BtsAccents.cyan.on(c)
    val green = BtsAccents.green.on(c)
    val orange = BtsAccents.orange.on(c)
    val blue = BtsAccents.blue.on(c)

    // This state is held only in remember, so it resets when the tab leaves composition.
    val solveMode = remember { mutableStateOf(CableSolveMode.RATING) }
    val construction = remember { mutableStateOf(CableConstruction.SWA_MULTI) }
    val insulation = remember { mutableStateOf(CableInsulation.XLPE_90) }
    // Off until the user confirms 90 °C terminals, so XLPE is rated as PVC by default.
    val terminations90 = remember { mutableStateOf(false) }
    val coreConfig = remember { mutableStateOf(CoreConfig.THREE_FOUR) }
    val method = remember { mutableStateOf(InstallMethod.METHOD_C) }
    val csa = remember { mutableStateOf(2.5) }
    val requiredCurrent = remember { mutableStateOf("") }
    // 30 °C and a single circuit are the 1.00 factors.
    val ambientTemp = remember { mutableIntStateOf(30) }
    val groupCount = remember { mutableIntStateOf(1) }

    // Resolved on every composition, so any input change immediately narrows the lists and
    // corrections below.
    val sel = CableRating.resolve(
        construction.value, insulation.value, terminations90.value, coreConfig.value,
        method.value, csa.value, ambientTemp.intValue, groupCount.intValue,
    )
    // A choice its new list no longer holds moves to the entry the picker shows.
    SideEffect {
        insulation.value = sel.insulation
        method.value = sel.method
        coreConfig.value = sel.coreConfig
        csa.value = sel.csa
        ambientTemp.intValue = sel.ambient
        groupCount.intValue = sel.group
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        BtsSectionCard(title = "Cable & Installation", icon = BtsIcons.cables, accent = cyan) {
            CalculatorTabContentSection(
                c, cyan, green, orange, terminations90, insulation, sel.insulations, construction,
                sel.coreConfigs, coreConfig, solveMode, requiredCurrent, sel.csas, csa, method, sel.methods,
            )
        }
        BtsSectionCard(title = "Correction Factors", icon = Icons.Default.Thermostat, accent = blue) {
            CorrectionFactorsSection(
                isBuried = sel.method == InstallMethod.METHOD_D,
                effectiveInsulation = sel.effectiveInsulation,
                blue = blue,
                ambientTemp = ambientTemp,
                groupCount = groupCount,
            )
        }
        // Shows the table, column and factors behind the result, so the figure can be checked by
        // hand.
        val factors = "Table ${sel.tableName} · column ${sel.column ?: "—"} · Ca ${"%.2f".format(sel.ca)} · Cg ${"%.2f".format(sel.cg)}"
        if (solveMode.value == CableSolveMode.RATING) {
            // Null when the table has no cell for this size in this column.
            val iz = CableRating.rating(sel)
            if (iz == null) {
                BtsMissingInputHint("Table ${sel.tableName} gives no rating for this choice.")
            } else {
                BtsResultStrip(accent = green) {
                    ResultCell("Iz", "${"%.1f".format(iz)} A", green)
                    // Reached only when iz is non-null. That means the column exists and the
                    // selected size has a cell in it, so getValue and !! cannot fail here.
                    ResultCell("It", "${formatCsa(sel.table.getValue(sel.csa).getValue(sel.column!!))} A", c.textPrimary)
                }
                Text(factors, color = c.textSecondary, fontSize = 11.sp)
            }
        } else {
            // A comma is accepted as the decimal separator, as in the Glands tab.
            val ib = requiredCurrent.value.replace(',', '.').toDoubleOrNull()
            // Zero and negative currents are treated like a missing input.
            if (ib == null || ib <= 0.0) {
                BtsMissingInputHint("Enter the required current to find the smallest size.")
            } else {
                // Null when even the largest listed size falls short of ib after the corrections.
                val found = CableRating.smallestSize(sel, ib)
                if (found == null) {
                    Text("No size in Table ${sel.tableName} carries ${formatCsa(ib)} A with these corrections.", color = orange, fontSize = 12.sp)
                } else {
                    BtsResultStrip(accent = green) {
                        ResultCell("Size", "${formatCsa(found.first)} mm²", green)
                        ResultCell("Iz", "${"%.1f".format(found.second)} A", c.textPrimary)
                    }
                }
                Text(factors, color = c.textSecondary, fontSize = 11.sp)
            }
        }
    }
}

@Composable
private fun ResultCell(label: String, value: String, color: Color) {
    // One label and value pair inside a result strip. The value is animated when it changes.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = Bts.colors.textMuted, fontSize = 10.sp)
        Spacer(Modifier.height(2.dp))
        BtsAnimatedValue(value, color, 22.sp)
    }
}
