/*
 * Computes IDMT relay trip times from typed settings. IdmtScreen holds every input as remembered
 * state and, at the top of each composition, derives the CT ratio, the pickup on both CT sides and
 * the TMS in one pass. It then hands both the state holders and the derived numbers to the four
 * section cards. Sections that receive MutableState objects write into them, which triggers a
 * recomposition that recomputes every derived value. The curve maths comes from IdmtCurves, while
 * ResultRow and IdmtChip only draw.
 */
package com.qualemex.relayapp.ui.idmt

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ElectricalServices
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.calculations.CurveType
import com.qualemex.relayapp.calculations.IdmtCurves
import com.qualemex.relayapp.calculations.LvcbLogic
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.ctratio.formatCurrent
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors
import com.qualemex.relayapp.ui.theme.BtsIcons

/**
 * IDMT calculator: curve and CT ratio, the pickup Is, the time setting (TMS, Schneider T or a
 * definite time), then the trip times at the standard multiples and at a custom one. Everything is
 * recomputed from the typed text on each recomposition; nothing is saved when the screen leaves.
 */
@Composable
fun IdmtScreen(onBack: () -> Unit) {
    // ── State ────────────────────────────────────────────────────────────
    val selectedCurve = remember { mutableStateOf(CurveType.STANDARD_INVERSE) }
    // CT primary and the other numeric inputs are kept as raw text so each field shows exactly
    // what was typed. CT secondary is a number because only the 1 A and 5 A chips set it.
    val ctPrimary = remember { mutableStateOf("") }
    val ctSecondary = remember { mutableStateOf(1.0) }
    val isSettingValue = remember { mutableStateOf("") }
    // When true, the typed Is is read as primary amps; when false, as secondary amps.
    val isSettingIsPrimary = remember { mutableStateOf(false) }
    val timeSettingValue = remember { mutableStateOf("") }
    // Chooses whether the time field is read as a TMS or as a T value, which is converted to a TMS
    // below.
    val useSchneiderTMode = remember { mutableStateOf(false) }
    val definiteTime = remember { mutableStateOf("") }
    val customMultiple = remember { mutableStateOf("") }

    // ── Derived values ───────────────────────────────────────────────────
    val curve = selectedCurve.value
    // Blank or non-numeric text counts as 0, which every check below treats as missing.
    val ctPri = ctPrimary.value.toDoubleOrNull() ?: 0.0
    // The ratio stays 0 until a positive primary is entered; e.g. 400 with a 5 A secondary gives
    // 80.
    val ctRatio = if (ctPri > 0) ctPri / ctSecondary.value else 0.0
    val isEntered = isSettingValue.value.toDoubleOrNull() ?: 0.0
    // Is is typed on one side of the CT; the other side follows from the ratio.
    val isSecondary = when {
        !isSettingIsPrimary.value -> isEntered
        // Example: Is typed as 200 A primary on a 400/1 CT gives 200 / 400 = 0.5 A secondary. With
        // no ratio yet the secondary is 0, which keeps the table hidden.
        ctRatio > 0 -> isEntered / ctRatio
        else -> 0.0
    }
    // Typed as secondary, 0.5 A on a 400/1 CT gives 0.5 × 400 = 200 A primary.
    val isPrimary = if (isSettingIsPrimary.value) isEntered else isEntered * ctRatio
    val timeEntered = timeSettingValue.value.toDoubleOrNull() ?: 0.0
    // The T value is converted only when the mode is on and the curve accepts it. A failed
    // conversion (null) becomes 0, which stops the table just as a blank entry would.
    val tms = if (useSchneiderTMode.value && IdmtCurves.supportsSchneiderTEntry(curve))
        IdmtCurves.schneiderTToTms(timeEntered, curve) ?: 0.0
    else timeEntered
    // The equivalent T is recomputed from the final TMS every time, so the time section can show
    // it beside the input.
    val equivalentT = IdmtCurves.tmsToSchneiderT(tms, curve)
    // The definite time gates readiness only for the definite-time curve; other curves still
    // receive it, but their readiness rests on the TMS.
    val dt = definiteTime.value.toDoubleOrNull() ?: 0.0
    // The same inputs the table's hint names, in the same order.
    val inputsReady = ctPri > 0 && isSecondary > 0 &&
        (if (curve == CurveType.DEFINITE_TIME) dt > 0 else tms > 0)
    // Multiples with no trip time (null) are left out of the table.
    val results: Map<Double, Double>? = if (inputsReady) {
        // toMap keeps the order of the points IdmtCurves returns; if a multiple were repeated, its
        // last time would win.
        IdmtCurves.calculateStandardPoints(isSecondary, tms, curve, dt)
            .mapNotNull { (multiple, time) -> time?.let { multiple to it } }
            .toMap()
    } else null
    // A custom multiple is used only when it parses and the inputs are ready; otherwise
    // customResult is null. The multiple becomes a current, e.g. 10 × 0.5 A = 5 A, which is timed
    // against the same pickup.
    val customResult = customMultiple.value.toDoubleOrNull()?.takeIf { inputsReady }?.let { mult ->
        IdmtCurves.calculateTripTime(mult * isSecondary, isSecondary, tms, curve, dt)
    }

    val colors = Bts.colors
    val cyan = BtsAccents.cyan.on(colors)
    val orange = BtsAccents.orange.on(colors)
    val green = BtsAccents.green.on(colors)
    val schneider = BtsAccents.schneider.on(colors)

    Scaffold(
        topBar = {
            ScreenHeader(
                title = "IDMT Calculator",
                subtitle = "IEC 60255 inverse-time curves",
                icon = BtsIcons.idmt,
                accent = BtsAccents.cyan,
                onBack = onBack,
            )
        },
        containerColor = colors.background
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // ── Curve and CT ratio ───────────────────────────────────────────
            BtsSectionCard(title = "Curve & CT", icon = Icons.Default.ElectricalServices, accent = cyan) {
                // Curves are laid out two per row with weight 1 each, so an odd last chip fills
                // its row alone.
                CurveType.entries.chunked(2).forEach { pair ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        pair.forEach { type ->
                            IdmtChip(type.displayName, type == curve, cyan, colors, Modifier.weight(1f)) {
                                // Picking a curve keeps every typed value; only the readiness rule
                                // and the T conversion change with it.
                                selectedCurve.value = type
                            }
                        }
                    }
                }
                Spacer(Modifier.height(4.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BtsTextField(
                        value = ctPrimary.value,
                        onValueChange = { ctPrimary.value = it },
                        label = "CT Primary (A)",
                        modifier = Modifier.weight(1f),
                        accent = cyan
                    )
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("CT Secondary", color = colors.textSecondary, fontSize = 12.sp)
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // 1.0 and 5.0 are the only secondary values. The chip's equality check
                            // is exact because the state only ever holds one of these same
                            // literals.
                            listOf(1.0, 5.0).forEach { amps ->
                                IdmtChip("${amps.toInt()} A", ctSecondary.value == amps, cyan, colors) {
                                    ctSecondary.value = amps
                                }
                            }
                        }
                    }
                }
            }

            // ── Pickup ───────────────────────────────────────────────────────
            BtsSectionCard(title = "Pickup Setting (Is)", icon = Icons.Default.Speed, accent = orange) {
                IsSettingSection(orange, isSettingValue, colors, isSettingIsPrimary, isPrimary, isSecondary)
            }

            // ── Time setting ─────────────────────────────────────────────────
            BtsSectionCard(title = "Time Setting", icon = Icons.Default.Timer, accent = green) {
                TimeSettingSection(
                    green, schneider, colors, selectedCurve, definiteTime, timeSettingValue,
                    useSchneiderTMode, tms, equivalentT
                )
            }

            // ── Trip times ───────────────────────────────────────────────────
            BtsSectionCard(title = "Trip Times", icon = Icons.Default.TableChart, accent = cyan) {
                TripTimeTableSection(
                    colors, cyan, results, isSecondary, customResult, ctPrimary, selectedCurve,
                    useSchneiderTMode, isPrimary, green, customMultiple
                )
            }

            Spacer(Modifier.height(8.dp))
        }
    }
}

/** Is on both sides of the CT, side by side inside the Is result strip. */
@Composable
internal fun IdmtResultContent(colors: BtsColors, isPrimary: Double, orange: Color, isSecondary: Double) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Is secondary", color = colors.textSecondary, fontSize = 11.sp)
        // Secondary amps are shown to three decimals, e.g. 0.5 as "0.500 A"; the primary uses
        // formatCurrent.
        Text("${"%.3f".format(isSecondary)} A", color = orange, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Is primary", color = colors.textSecondary, fontSize = 11.sp)
        Text(formatCurrent(isPrimary), color = orange, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * One row of the trip-time table. The weights 1, 1.2 and 1 match the table's header; the
 * injection current is shown as in the custom row, secondary amps with the primary beneath.
 */
@Composable
internal fun ResultRow(
    multiple: Double,
    secondaryCurrent: Double,
    primaryCurrent: Double,
    time: Double,
    cyan: Color,
    green: Color,
    shaded: Boolean,
) {
    val colors = Bts.colors
    // Shaded rows get the background colour at 0.35 alpha in dark themes and 0.55 in light ones,
    // and unshaded rows are transparent, so any alternating pattern is set by the caller.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (shaded) colors.background.copy(alpha = if (colors.isDark) 0.35f else 0.55f) else Color.Transparent)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // "%.1f" rounds the multiple to one decimal, so 1.5 shows as "1.5 ×Is".
        Text("${"%.1f".format(multiple)} ×Is", color = cyan, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Column(modifier = Modifier.weight(1.2f)) {
            Text("${"%.3f".format(secondaryCurrent)} A", color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            Text("(${formatCurrent(primaryCurrent)})", color = colors.textSecondary, fontSize = 11.sp)
        }
        // The time is formatted by LvcbLogic.formatTripTime and right-aligned in the last column.
        Text(
            LvcbLogic.formatTripTime(time), color = green, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End, modifier = Modifier.weight(1f)
        )
    }
}

/** A selectable chip in the style of the TMS presets. */
@Composable
private fun IdmtChip(
    label: String,
    selected: Boolean,
    accent: Color,
    colors: BtsColors,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // A selected chip shows a 30 % alpha fill of the accent with accent-coloured text; an
    // unselected chip uses cardAlt with secondary text.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(6.dp),
        color = if (selected) accent.copy(alpha = 0.3f) else colors.cardAlt
    ) {
        Text(
            label,
            color = if (selected) accent else colors.textSecondary,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp)
        )
    }
}
