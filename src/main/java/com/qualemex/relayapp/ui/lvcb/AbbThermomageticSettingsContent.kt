/*
 * Shows the I1 setting for thermomagnetic ABB trip units. TMF shows a fixed I1 equal to the rated
 * current, TMD and TMA offer a dropdown of five multipliers with their ampere values, and any
 * other trip unit shows nothing. The chosen multiplier stays with the caller and is returned
 * through onIrChanged after being parsed back from the label text.
 */
package com.qualemex.relayapp.ui.lvcb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.calculations.LvcbLogic
import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.theme.BtsColors
import kotlin.math.roundToInt

/** Thermomagnetic-specific content of the ABB protection function card. */
@Composable
internal fun ColumnScope.AbbThermomageticSettingsContent(
    tripUnit: LvcbLogic.AbbTripUnit,
    inRating: Int,
    colors: BtsColors,
    irMultiplier: Double,
    blue: Color,
    onIrChanged: (Double) -> Unit
) {
    when (tripUnit) {
        LvcbLogic.AbbTripUnit.TMF -> {
            // I1 fixed = Ir = In
            BtsAnimatedValue(
                text = "Fixed: I1 = ${inRating}A (1.0 × In)",
                color = colors.textPrimary, fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
            Spacer(Modifier.height(4.dp))
            Text("Thermal inverse time characteristic", color = colors.textSecondary, fontSize = 12.sp)
        }
        LvcbLogic.AbbTripUnit.TMD, LvcbLogic.AbbTripUnit.TMA -> {
            // These are five steps from 0.7 to 1.0 × In, each 0.075 apart.
            val irOptions = listOf(0.7, 0.775, 0.85, 0.925, 1.0)
            // Amperes are rounded: with In = 100 and 0.775 this shows "0.775 × In = 78A". The main
            // text follows irMultiplier even when it is not one of the steps.
            val currentLabel = "%.3f × In = ${(inRating * irMultiplier).roundToInt()}A".format(irMultiplier)
            // Options use the same format as currentLabel, so when irMultiplier equals a step, the
            // shown value matches that option exactly.
            val irLabels = irOptions.map { "%.3f × In = ${(inRating * it).roundToInt()}A".format(it) }
            // Parses the multiplier back out of the selected label
            val onIrSelected = remember(onIrChanged) {
                { itemName: String ->
                    val multiplier = itemName.substringBefore(" ×").replace(',', '.').toDoubleOrNull()
                    // The labels are formatted with the default locale, which may write a comma as
                    // the decimal separator, so "0,775 × In = 78A" parses to 0.775. A label that
                    // does not parse is ignored.
                    if (multiplier != null) onIrChanged(multiplier)
                }
            }
            // The remembered handler keeps the same instance across recompositions until
            // onIrChanged changes.
            LvcbDropdown(
                label = "I1 (×In)",
                value = currentLabel,
                options = irLabels,
                color = blue,
                onSelected = onIrSelected
            )
        }
        else -> Unit
    }
}
