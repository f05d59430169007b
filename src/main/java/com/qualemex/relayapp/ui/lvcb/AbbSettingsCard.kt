package com.qualemex.relayapp.ui.lvcb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.calculations.LvcbLogic
import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The trip unit's settings, one section per protection function it has: L (thermal or long
 * time), S (short time, with I²t where selectable), I (magnetic or instantaneous) and G.
 */
@Composable
internal fun AbbSettingsCard(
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
    onIrChange: (Double) -> Unit,
    onTrChange: (Double) -> Unit,
    onIsdChange: (Double) -> Unit,
    onTsdChange: (Double) -> Unit,
    onIiChange: (Double) -> Unit,
    onI3Change: (Double) -> Unit,
    onIgChange: (Double) -> Unit,
    onTgChange: (Double) -> Unit,
    onI2tChange: (Boolean) -> Unit,
    onI2tGChange: (Boolean) -> Unit,
) {
    val colors = Bts.colors
    val blue = BtsAccents.blue.on(colors)
    val orange = BtsAccents.orange.on(colors)
    val red = BtsAccents.red.on(colors)
    val violet = BtsAccents.violet.on(colors)
    // Emax-curve units take the Emax lists for I2, t2 and I3 and a 3 × I1 reference for t1; every
    // other unit takes the Tmax lists.
    val isEmax = tripUnit.isEmaxCurve

    BtsSectionCard(title = "Protection Settings", icon = Icons.Default.Settings, accent = blue) {
        Text("${frame.displayName} · ${tripUnit.displayName} · In ${ratingA}A",
            color = colors.textSecondary, fontSize = 12.sp)

        // The two branches are exclusive: a thermomagnetic unit never shows S or G sections,
        // whatever its protectionFunctions contain.
        if (tripUnit.isThermomagnetic) {
            // MA is magnetic only ("I"), so it has no thermal section.
            if ('L' in tripUnit.protectionFunctions) {
                AbbSettingsSection("L — Thermal", blue)
                AbbThermomageticSettingsContent(tripUnit, ratingA, colors, irMultiplier, blue, onIrChange)
            }
            AbbSettingsSection("I — Magnetic", red)
            when (tripUnit) {
                // TMA and MA pick I3 from their own range lists. The option text carries both the
                // multiple and the current, for example ratingA 160 and 10.0 give "10.0 × In =
                // 1600A", and only the part before " ×" is parsed back.
                LvcbLogic.AbbTripUnit.TMA, LvcbLogic.AbbTripUnit.MA -> {
                    val i3Range = if (tripUnit == LvcbLogic.AbbTripUnit.TMA) LvcbLogic.abbTmaI3Range else LvcbLogic.abbMaI3Range
                    LvcbDropdown(
                        label = "I3 (×In)",
                        value = multipleLabel(i3Multiplier, "In", ratingA * i3Multiplier),
                        options = i3Range.map { multipleLabel(it, "In", ratingA * it) },
                        color = red,
                        onSelected = { onI3Change(it.substringBefore(" ×").toDoubleOrNull() ?: return@LvcbDropdown) }
                    )
                }
                else -> {
                    // Any other thermomagnetic unit has a fixed I3 looked up by rating: TMF uses
                    // its own table and every remaining unit uses the TMD one. Nothing here is
                    // selectable, so no callback is involved.
                    val i3 = if (tripUnit == LvcbLogic.AbbTripUnit.TMF) LvcbLogic.getAbbTmfI3(ratingA) else LvcbLogic.getAbbTmdI3(ratingA)
                    BtsAnimatedValue(
                        text = "Fixed: I3 = ${i3}A (10 × In)",
                        color = colors.textPrimary, fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            }
        } else {
            // Ir in amperes is used only to print the I2 amperes, since I2 is set as a multiple of
            // I1 rather than In; for example In 400 at 0.9 gives 360, so I2 2.0 shows "2.0 × I1 =
            // 720A".
            val ir = ratingA * irMultiplier
            AbbSettingsSection("L — Long time", blue)
            AbbElectronicSettingsIrContent(
                isEmax = isEmax, inRating = ratingA, irMultiplier = irMultiplier, color = blue,
                onIrChanged = onIrChange,
                // t1 is the delay at 3 × I1 on Emax curves and at 6 × I1 on Tmax ones.
                referenceText = if (isEmax) "@3×I1" else "@6×I1",
                trValue = trSeconds, onTrChanged = onTrChange
            )

            if (tripUnit.hasShortTime) {
                AbbSettingsSection("S — Short time", orange)
                // Emax is checked first, so an Emax-curve unit always takes the Emax list; every
                // non-Emax unit other than PR221DS_LSI uses the PR222 list.
                val isdRange = when {
                    isEmax -> LvcbLogic.abbEmaxIsdRange
                    tripUnit == LvcbLogic.AbbTripUnit.PR221DS_LSI -> LvcbLogic.abbTmaxIsdRange_PR221
                    else -> LvcbLogic.abbTmaxIsdRange_PR222
                }
                LvcbDropdown(
                    label = "I2 (×I1)",
                    value = multipleLabel(isdMultiplier, "I1", ir * isdMultiplier),
                    options = isdRange.map { multipleLabel(it, "I1", ir * it) },
                    color = orange,
                    onSelected = { onIsdChange(it.substringBefore(" ×").toDoubleOrNull() ?: return@LvcbDropdown) }
                )
                Spacer(Modifier.height(8.dp))
                // t2 options are bare seconds with an "s" suffix; on a pick the suffix is
                // stripped, so "0.1s" goes back as 0.1, and text that does not parse is dropped
                // without calling onTsdChange.
                val tsdOptions = if (isEmax) LvcbLogic.abbEmaxTsdOptions else LvcbLogic.abbTmaxTsdOptions
                LvcbDropdown(
                    label = "t2",
                    value = "${tsdSeconds}s",
                    options = tsdOptions.map { "${it}s" },
                    color = orange,
                    onSelected = { onTsdChange(it.replace("s", "").toDoubleOrNull() ?: return@LvcbDropdown) }
                )
                // The I²t switch is drawn only where the trip unit allows selecting it.
                if (tripUnit.i2tSelectable) {
                    Spacer(Modifier.height(8.dp))
                    I2tToggleRow(i2tOn = i2tOn, color = orange, onI2tOnChanged = onI2tChange)
                }
            }

            AbbSettingsSection("I — Instantaneous", red)
            // Same selection order as for I2: Emax, then PR221DS_LSI, then PR222. This multiple is
            // of In, so ratingA 250 at 4.0 shows "4.0 × In = 1000A".
            val iiRange = when {
                isEmax -> LvcbLogic.abbEmaxIiRange
                tripUnit == LvcbLogic.AbbTripUnit.PR221DS_LSI -> LvcbLogic.abbTmaxIiRange_PR221
                else -> LvcbLogic.abbTmaxIiRange_PR222
            }
            LvcbDropdown(
                label = "I3 (×In)",
                value = multipleLabel(iiMultiplier, "In", ratingA * iiMultiplier),
                options = iiRange.map { multipleLabel(it, "In", ratingA * it) },
                color = red,
                onSelected = { onIiChange(it.substringBefore(" ×").toDoubleOrNull() ?: return@LvcbDropdown) }
            )

            // The G section, with its own I²t flag, appears only for units with ground-fault
            // protection.
            if (tripUnit.hasGroundFault) {
                AbbSettingsSection("G — Ground fault", violet)
                AbbElectronicSettingsIgContent(
                    isEmax = isEmax, inRating = ratingA, igMultiplier = igMultiplier, color = violet,
                    onIgChanged = onIgChange, tgValue = tgSeconds, onTgChanged = onTgChange,
                    tripUnit = tripUnit, i2tOnG = i2tOnG, onI2tGChanged = onI2tGChange
                )
            }
        }
    }
}

/** "8.0 × In = 2000A": fixed locale, so the multiple parses back from the text before " ×". */
private fun multipleLabel(multiple: Double, base: String, amps: Double) =
    "%.1f × $base = ${amps.roundToInt()}A".format(Locale.US, multiple)

/**
 * Draws a section heading with fixed gaps above and below; as a ColumnScope extension it can only
 * be placed inside a column, such as the card's content.
 */
@Composable
private fun ColumnScope.AbbSettingsSection(title: String, color: Color) {
    Spacer(Modifier.height(14.dp))
    Text(title, color = color, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(6.dp))
}
