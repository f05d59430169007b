/*
 * Draws two parts of an IDMT relay screen inside the caller's Column: a pickup (Is) entry row with
 * a secondary/primary switch above a result strip, and a trip-time table card. Both functions only
 * read and write MutableState passed in by the caller. Typing or flipping the switch changes that
 * state, and the caller recomputes the derived numbers (isPrimary, isSecondary, results,
 * customResult) and passes them back to be displayed here. The table shows either a hint naming a
 * missing input or one row per results entry, followed by a custom-multiple row that scales Is by
 * a typed factor.
 */
package com.qualemex.relayapp.ui.idmt

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.calculations.CurveType
import com.qualemex.relayapp.calculations.LvcbLogic
import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.components.BtsResultStrip
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.components.btsSwitchColors
import com.qualemex.relayapp.ui.ctratio.formatCurrent
import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * Stores the field's raw text in isSettingValue without parsing it, so any text is accepted here
 * and conversion is up to the caller. A checked switch means the value was entered as a primary
 * current. "Sec" is tinted orange when the switch is off and "Pri" when it is on, so exactly one
 * label is highlighted at a time. The strip below shows the caller's isPrimary and isSecondary
 * figures.
 */
@Composable
internal fun ColumnScope.IsSettingSection(
    orange: Color,
    isSettingValue: MutableState<String>,
    colors: BtsColors,
    isSettingIsPrimary: MutableState<Boolean>,
    isPrimary: Double,
    isSecondary: Double,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BtsTextField(
            value = isSettingValue.value,
            onValueChange = { s -> isSettingValue.value = s },
            label = "Is Setting (A)",
            modifier = Modifier.weight(1f),
            accent = orange,
        )
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Entry Mode",
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = "Sec",
                    color = if (!isSettingIsPrimary.value) {
                        orange
                    } else {
                        colors.textMuted
                    },
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                Switch(
                    checked = isSettingIsPrimary.value,
                    onCheckedChange = { isSettingIsPrimary.value = it },
                    colors = btsSwitchColors(orange),
                )
                Text(
                    text = "Pri",
                    color = if (isSettingIsPrimary.value) {
                        orange
                    } else {
                        colors.textMuted
                    },
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }

    Spacer(Modifier.height(12.dp))
    BtsResultStrip(accent = orange) {
        IdmtResultContent(
            colors = colors,
            isPrimary = isPrimary,
            orange = orange,
            isSecondary = isSecondary
        )
    }
}

/**
 * `results` maps each multiple of Is to its trip time. Null means the inputs are incomplete, so a
 * hint is shown instead of rows. This is declared on ColumnScope, so the card is drawn as a child
 * of the caller's Column.
 */
@Composable
internal fun ColumnScope.TripTimeTableSection(
    colors: BtsColors,
    cyan: Color,
    results: Map<Double, Double>?,
    isSecondary: Double,
    customResult: Double?,
    ctPrimary: MutableState<String>,
    selectedCurve: MutableState<CurveType>,
    useSchneiderTMode: MutableState<Boolean>,
    isPrimary: Double,
    green: Color,
    customMultiple: MutableState<String>
) {
    // The clip comes before the background, so the card colour is painted inside the rounded
    // corners instead of as a square behind them.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(colors.cardAlt),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.tint(cyan))
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The weights 1, 1.2 and 1 match the weights of the custom row's field, current column
            // and time further down, so those cells line up under these headers.
            Text("Multiple", color = colors.textPrimary, fontSize = 12.sp,  fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text("Inject", color = colors.textPrimary, fontSize = 12.sp,  fontWeight = FontWeight.Bold, modifier = Modifier.weight(1.2f))
            Text("Trip Time", color = colors.textPrimary, fontSize = 12.sp,  fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), textAlign = TextAlign.End)
        }
        HorizontalDivider(color = colors.border)

        if (results == null) {
            // The first matching branch picks the hint, so only one missing input is named. For
            // example, a CT primary of "abc" parses to null, falls back to 0.0 and asks for a CT
            // primary even if Is is also 0. The last two branches do not check any time value.
            // They name the definite time, T or TMS field depending only on the curve and mode
            // once CT and Is pass.
            val hint = when {
                (ctPrimary.value.toDoubleOrNull() ?: 0.0) <= 0 -> "a CT primary current"
                isSecondary <= 0 -> "a pickup setting (Is)"
                selectedCurve.value == CurveType.DEFINITE_TIME -> "a definite time"
                useSchneiderTMode.value -> "a time setting (T)"
                else -> "a time setting (TMS)"
            }
            Text(
                text = "Enter $hint to see trip times",
                color = colors.textMuted,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 18.dp)
            )
        } else {

            // Rows follow the map's iteration order, and every second row (idx 1, 3, …) gets true
            // as its last argument. With multiple 2.0, isSecondary 1.0 A and isPrimary 200 A, the
            // row shows 2.0 A secondary and 400 A primary.
            results.entries.forEachIndexed { idx, (multiple, time) ->
                val secondaryCurrent = multiple * isSecondary
                val primaryCurrent = multiple * isPrimary
                // Each row shows both the secondary and the primary injection current
                ResultRow(multiple, secondaryCurrent, primaryCurrent, time, cyan, green, idx % 2 == 1)
                HorizontalDivider(color = colors.border.copy(alpha = 0.5f))
            }
        }

        // Custom Multiple Row
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.tint(cyan).copy(alpha = if (colors.isDark) 0.10f else 0.06f)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("CUSTOM MULTIPLE — type any value", color = cyan, fontSize = 10.sp,  fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 12.dp, top = 10.dp, end = 12.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The arguments are passed by position as value, change callback and label, and
                // the raw text is stored unparsed.
                BtsTextField(customMultiple.value, { customMultiple.value = it }, "Enter ×Is", modifier = Modifier.weight(1f), accent = cyan, fontSize = 11.sp)
                // Empty or unparseable text becomes 0.0, so the current column shows 0.000 A
                // instead of going blank.
                val mult = customMultiple.value.toDoubleOrNull() ?: 0.0
                Column(
                    modifier = Modifier.weight(1.2f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Uses three decimals, so isSecondary 0.8 and a multiple of 5 display as
                    // "4.000 A".
                    Text("${"%.3f".format(isSecondary * mult)} A", color = colors.textPrimary, fontSize = 13.sp,  fontWeight = FontWeight.Medium)
                    // The primary-side current for the same multiple is shown in parentheses under
                    // the secondary value.
                    Text("(${formatCurrent(isPrimary * mult)})", color = colors.textSecondary, fontSize = 11.sp)
                }
                // customResult comes from the caller and may be null, and it is passed to
                // formatTripTime as it is.
                BtsAnimatedValue(
                    text = LvcbLogic.formatTripTime(customResult),
                    color = green,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End,
                    modifier = Modifier.weight(1f)
                )
            }
            // The text is parsed again as nullable because the 0.0 fallback above would make empty
            // input look like a value below 1.3.
            val cm = customMultiple.value.toDoubleOrNull()
            // The note needs a parsed multiple and a result, and both bounds count as inside the
            // range. A multiple of 1.3 or 20 shows no note, while 1.2 or 25 shows it.
            if (cm != null && customResult != null && (cm < 1.3 || cm > 20.0)) {
                Text(
                    "Outside the declared accuracy range (1.3–20 ×Is) — extrapolated curve value",
                    fontSize = 10.sp,
                    color = colors.textMuted,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                )
            }
        }
    }
}
