/*
 * Computes and lays out a secondary-injection test table for an ABB trip unit. First the pick-up
 * currents Ir, I2, I3 and I4 are turned into amperes from the rating and multipliers. Then each
 * row's test current, a fixed or custom multiple of In or Ir, is passed to linesAt, which asks
 * LvcbLogic for every function's trip time and tolerance window and keeps the ones that apply.
 * Like the settings card it holds no state: the basis choice, the single-phase switch and the
 * custom multiple text come from the caller, and changes go back through callbacks.
 */
package com.qualemex.relayapp.ui.lvcb

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.calculations.LvcbLogic
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.components.btsSwitchColors
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import kotlin.math.roundToInt

/** Test currents of the table, as multiples of In or Ir; a custom multiple is added after them. */
private val abbTestMultiples = listOf(1.05, 1.3, 1.5, 2.0, 3.0, 4.0, 6.0, 8.0, 10.0, 12.0, 15.0)

/** One protection function's expected result at one test current. */
private class AbbTestLine(val label: String, val time: Double?, val window: LvcbLogic.TripWindow)

/**
 * Secondary-injection table: for each test current, the trip time of every protection function
 * that operates there (or whose pick-up band it lies in) and its tolerance window.
 */
@Composable
internal fun AbbTestTable(
    frame: LvcbLogic.AbbFrame,
    tripUnit: LvcbLogic.AbbTripUnit,
    ratingA: Int,
    irMultiplier: Double,
    trSeconds: Double,
    isdMultiplier: Double,
    tsdSeconds: Double,
    iiMultiplier: Double,
    i3Multiplier: Double,
    igMultiplier: Double,
    tgSeconds: Double,
    i2tOn: Boolean,
    i2tOnG: Boolean,
    customMultiple: String,
    onCustomMultipleChange: (String) -> Unit,
    basisIn: Boolean,
    onBasisChange: (Boolean) -> Unit,
    singlePhaseBands: Boolean,
    onPhaseToggle: (Boolean) -> Unit,
) {
    val colors = Bts.colors
    val green = BtsAccents.green.on(colors)
    val red = BtsAccents.red.on(colors)
    val cyan = BtsAccents.cyan.on(colors)

    // Pick-up currents in amperes.
    val inA = ratingA.toDouble()
    // Without an adjustable Ir, Ir equals In; otherwise it is the Ir multiple of In, so 250 A at
    // 0.8 gives 200 A.
    val ir = if (tripUnit.hasAdjustableIr) irMultiplier * inA else inA
    // I2 is a multiple of Ir, not of In: Ir 200 A at 2.0 gives 400 A.
    val i2 = isdMultiplier * ir
    // TMF and TMD take a fixed I3 from their rating tables, TMA and MA take the selectable I3
    // multiple, and every electronic unit takes the instantaneous multiple; both multiples are of
    // In.
    val i3 = when (tripUnit) {
        LvcbLogic.AbbTripUnit.TMF -> LvcbLogic.getAbbTmfI3(ratingA).toDouble()
        LvcbLogic.AbbTripUnit.TMD -> LvcbLogic.getAbbTmdI3(ratingA).toDouble()
        LvcbLogic.AbbTripUnit.TMA, LvcbLogic.AbbTripUnit.MA -> i3Multiplier * inA
        else -> iiMultiplier * inA
    }
    // I4 is a multiple of In whatever the basis: 0.2 × 250 A gives 50 A.
    val i4 = igMultiplier * inA
    val basisName = if (basisIn) "In" else "Ir"
    // The table rows are multiples of this basis current: with In 250 A and Ir 200 A, 6 × Ir is a
    // 1200 A test current while 6 × In is 1500 A.
    val basisA = if (basisIn) inA else ir

    fun linesAt(current: Double): List<AbbTestLine> = tripUnit.protectionFunctions.mapNotNull { fn ->
        val time = if (tripUnit.isThermomagnetic) {
            if (fn == 'L') LvcbLogic.calculateAbbThermalTrip(current, ir)
            else LvcbLogic.calculateAbbMagneticTrip(current, i3)
        } else when (fn) {
            'L' -> LvcbLogic.calculateAbbLongTimeTrip(current, ir, trSeconds, tripUnit.isEmaxCurve)
            'S' -> LvcbLogic.calculateAbbShortTimeTrip(current, i2, tsdSeconds, i2tOn, ratingA, tripUnit.isEmaxCurve)
            'I' -> LvcbLogic.calculateAbbInstantaneousTrip(current, i3)
            else -> LvcbLogic.calculateAbbGroundFaultTrip(current, i4, tgSeconds, i2tOnG, ratingA)
        }
        // The window is computed even when time is null, because a current inside a pick-up band
        // must still be listed together with its band.
        val window = LvcbLogic.tripWindow(
            tripUnit, frame, ratingA, fn, current, time, singlePhaseBands,
            ir, i2, i3, i4, tsdSeconds, tgSeconds, i2tOn, i2tOnG
        )
        // Electronic functions are labelled by their letter; thermomagnetic ones show Thermal for
        // L and Magnetic for anything else.
        val label = when {
            !tripUnit.isThermomagnetic -> fn.toString()
            fn == 'L' -> "Thermal"
            else -> "Magnetic"
        }
        // A function is listed where it trips, or where the current lies in its pick-up band.
        if (time != null || window is LvcbLogic.TripWindow.Band) AbbTestLine(label, time, window) else null
    }

    // Empty, non-numeric, zero or negative text gives no custom row; "7.5" adds a 7.5 × row after
    // the fixed 15 × row.
    val custom = customMultiple.toDoubleOrNull()?.takeIf { it > 0 }
    // Each multiple is paired with a flag marking the custom row, so only that row gets the
    // "(custom)" suffix.
    val multiples = abbTestMultiples.map { it to false } + listOfNotNull(custom?.let { it to true })

    // The basis chips and the field label both follow basisIn, so switching basis relabels the
    // custom multiple and rescales every row's current.
    BtsSectionCard(title = "Test Table", icon = Icons.Default.Timer, accent = green) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Multiples of", color = colors.textSecondary, fontSize = 12.sp)
            listOf(true to "× In", false to "× Ir").forEach { (isIn, text) ->
                FilterChip(
                    selected = basisIn == isIn,
                    onClick = { onBasisChange(isIn) },
                    label = { Text(text) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = colors.tint(green), selectedLabelColor = green,
                        labelColor = colors.textSecondary,
                    ),
                )
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Single-phase bands (degraded)", color = colors.textPrimary, fontSize = 13.sp,
                modifier = Modifier.weight(1f))
            // The switch reaches the table only through the singlePhaseBands argument of
            // tripWindow; the trip-time calculations never receive it.
            Switch(checked = singlePhaseBands, onCheckedChange = onPhaseToggle, colors = btsSwitchColors(green))
        }
        Spacer(Modifier.height(8.dp))
        BtsTextField(
            value = customMultiple,
            onValueChange = onCustomMultipleChange,
            label = "Custom multiple (× $basisName)",
            modifier = Modifier.fillMaxWidth(),
            accent = green,
        )
        Spacer(Modifier.height(12.dp))

        // The header weights 0.8, 1 and 1.4 match those of each function line, so the three
        // columns line up.
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
            Text("Function", color = colors.textSecondary, fontSize = 11.sp, modifier = Modifier.weight(0.8f))
            Text("Trip time", color = colors.textSecondary, fontSize = 11.sp, modifier = Modifier.weight(1f))
            Text("Tolerance window", color = colors.textSecondary, fontSize = 11.sp,
                modifier = Modifier.weight(1.4f), textAlign = TextAlign.End)
        }
        Spacer(Modifier.height(4.dp))
        // Row backgrounds alternate by index, with the first row on cardAlt; the custom row
        // continues the pattern.
        multiples.forEachIndexed { index, (multiple, isCustom) ->
            val current = multiple * basisA
            val lines = linesAt(current)
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(if (index % 2 == 0) colors.cardAlt else colors.card, RoundedCornerShape(8.dp))
                    .padding(horizontal = 8.dp, vertical = 6.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "${multipleText(multiple)} × $basisName" + if (isCustom) " (custom)" else "",
                        color = cyan, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)
                    )
                    Text("${current.roundToInt()} A", color = colors.textPrimary, fontSize = 13.sp)
                }
                // A current at which no function trips or sits in a band still gets a row, showing
                // whatever formatTripTime returns for null.
                if (lines.isEmpty()) {
                    Text(LvcbLogic.formatTripTime(null), color = colors.textMuted, fontSize = 12.sp)
                }
                lines.forEach { line ->
                    Row(Modifier.fillMaxWidth()) {
                        Text(line.label, color = colors.textSecondary, fontSize = 12.sp, modifier = Modifier.weight(0.8f))
                        // The time is red when LvcbLogic rates it instantaneous and green
                        // otherwise.
                        Text(
                            LvcbLogic.formatTripTime(line.time),
                            color = if (LvcbLogic.isInstantaneous(line.time)) red else green,
                            fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f)
                        )
                        Text(
                            LvcbLogic.formatWindow(line.window), color = colors.textPrimary, fontSize = 12.sp,
                            modifier = Modifier.weight(1.4f), textAlign = TextAlign.End
                        )
                    }
                }
            }
            Spacer(Modifier.height(2.dp))
        }
    }
}

/** 2.0 -> "2", 1.05 -> "1.05". */
private fun multipleText(m: Double) = if (m % 1.0 == 0.0) m.toInt().toString() else m.toString()
