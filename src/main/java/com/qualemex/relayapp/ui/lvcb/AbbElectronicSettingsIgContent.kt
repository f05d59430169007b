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
internal fun ColumnScope.AbbElectronicSettingsIgContent(
    isEmax: Boolean,
    inRating: Int,
    igMultiplier: Double,
    color: Color,
    onIgChanged: (Double) -> Unit,
    tgValue: Double,
    onTgChanged: (Double) -> Unit,
    tripUnit: LvcbLogic.AbbTripUnit,
    i2tOnG: Boolean,
    onI2tGChanged: (Boolean) -> Unit
) {
    // I4 shows one decimal place, so range entries that differ only in the second decimal would
    // show the same text.
    val igRange = if (isEmax) LvcbLogic.abbEmaxIgRange else LvcbLogic.abbTmaxIgRange
    // Formatted with a fixed locale so the multiplier can be parsed back from the selected option
    val igDisplay = "%.1f × In = ${(inRating * igMultiplier).roundToInt()}A".format(Locale.US, igMultiplier)

    // Amps are rounded, e.g. In 250 at 0.2 shows "0.2 × In = 50A". Only the number before " ×"
    // is passed on, and a failed parse drops the selection.
    LvcbDropdown(
        label = "I4 (×In)",
        value = igDisplay,
        options = igRange.map { "%.1f × In = ${(inRating * it).roundToInt()}A".format(Locale.US, it) },
        color = color,
        onSelected = { onIgChanged(it.substringBefore(" ×").toDoubleOrNull() ?: return@LvcbDropdown) }
    )

    Spacer(Modifier.height(8.dp))

    val tgOptions = if (isEmax) LvcbLogic.abbEmaxTgOptions else LvcbLogic.abbTmaxTgOptions
    LvcbDropdown(
        label = "t4",
        value = "${tgValue}s",
        options = tgOptions.map { "${it}s" },
        color = color,
        onSelected = { onTgChanged(it.replace("s", "").toDoubleOrNull() ?: return@LvcbDropdown) }
    )

    // The I²t toggle only appears when the trip unit allows it. Otherwise the i2tOnG value is
    // neither shown nor changeable here.
    if (tripUnit.i2tSelectable) {
        Spacer(Modifier.height(8.dp))
        I2tToggleRow(
            i2tOn = i2tOnG,
            color = color,
            onI2tOnChanged = onI2tGChanged
        )
    }
}
