package com.qualemex.relayapp.ui.lvcb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.qualemex.relayapp.calculations.LvcbLogic
import java.util.Locale
import kotlin.math.roundToInt

@Composable
internal fun ColumnScope.AbbElectronicSettingsIrContent(
    isEmax: Boolean,
    inRating: Int,
    irMultiplier: Double,
    color: Color,
    onIrChanged: (Double) -> Unit,
    referenceText: String,
    trValue: Double,
    onTrChanged: (Double) -> Unit
) {
    // Emax and Tmax frames have different I1 steps, so the frame type decides which multipliers
    // the dropdown offers.
    val irRange = if (isEmax) LvcbLogic.abbEmaxIrRange else LvcbLogic.abbTmaxIrRange
    // Formatted with a fixed locale so the multiplier can be parsed back from the selected option
    val irDisplay = "%.2f × In = ${(inRating * irMultiplier).roundToInt()}A".format(Locale.US, irMultiplier)

    // Amps are rounded, e.g. In 630 at 0.45 shows "0.45 × In = 284A". The multiplier is parsed
    // from the text before " ×". An option that fails to parse is ignored.
    LvcbDropdown(
        label = "I1 (×In)",
        value = irDisplay,
        options = irRange.map { "%.2f × In = ${(inRating * it).roundToInt()}A".format(Locale.US, it) },
        color = color,
        onSelected = { onIrChanged(it.substringBefore(" ×").toDoubleOrNull() ?: return@LvcbDropdown) }
    )

    Spacer(Modifier.height(8.dp))

    val trOptions = if (isEmax) LvcbLogic.abbEmaxTrOptions else LvcbLogic.abbTmaxTrOptions
    // The "s" suffix is stripped before parsing. If parsing fails, t1 stays unchanged.
    LvcbDropdown(
        label = "t1 ($referenceText)",
        value = "${trValue}s",
        options = trOptions.map { "${it}s" },
        color = color,
        onSelected = { onTrChanged(it.replace("s", "").toDoubleOrNull() ?: return@LvcbDropdown) }
    )
}
