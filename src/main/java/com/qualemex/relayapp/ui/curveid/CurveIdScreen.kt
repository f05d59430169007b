/*
 * Lets the user enter relay trip-test results and an optional time multiplier setting, then ranks
 * candidate protection curves by how well they fit. Each test result is a current multiple and a
 * measured trip time. CurveIdScreen keeps every input as text state and parses it into
 * CurveIdLogic.TestPoint values on each recomposition. From those points it derives the ranked
 * CurveMatch list and, when TMS is unknown, a per-curve TMS estimate map. TestPointRow edits one
 * row through callbacks that rewrite the screen's list, and ResultsSection only formats what it is
 * given. Results and the empty-state message sit in two AnimatedVisibility blocks with opposite
 * conditions.
 */
package com.qualemex.relayapp.ui.curveid

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.calculations.CurveIdLogic
import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons
import com.qualemex.relayapp.ui.theme.ToolAccent

import kotlin.math.abs

/**
 * Screen entry point. All state lives in remembered locals here, so it persists across
 * recompositions, and onBack is passed straight to the header.
 */
@Composable
fun CurveIdScreen(onBack: () -> Unit) {
    // ── State ────────────────────────────────────────────────────────────
    var tmsInput by remember { mutableStateOf("0.4") }
    // When true, the typed TMS is ignored (tmsValue becomes null) and TMS is estimated per curve
    // instead. The text in tmsInput is left untouched, so unticking brings the typed value back.
    var tmsUnknown by remember { mutableStateOf(false) }
    // Start with 3 empty test-point entries; the user fills in only the ones
    // they have data for. Blank rows are simply ignored.
    var testPoints by remember {
        mutableStateOf(
            listOf(
                TestPointInput(id = 1), TestPointInput(id = 2), TestPointInput(id = 3),
            )
        )
    }
    // Id for the next added row. It starts at 4 because the three initial rows use 1 to 3, and it
    // is post-incremented on each add, so a new row gets a fresh number even after deletions.
    var nextTestPointId by remember { mutableStateOf(4) }

    // Null both when TMS is marked unknown and when the text does not parse, for example "" or
    // ".". A parsed 0.0 is kept here and rejected later by the greater-than-zero checks.
    val tmsValue: Double? = if (tmsUnknown) null else tmsInput.toDoubleOrNull()
    // Only test points with parseable, sensible inputs feed the identifier —
    // a half-typed row is simply skipped instead of blocking the whole thing.
    val parsedTestPoints: List<CurveIdLogic.TestPoint> = testPoints.mapNotNull { entry ->
        val mult = entry.multiple.toDoubleOrNull()
        val time = entry.time.toDoubleOrNull()
        // A multiple must exceed 1.0 and a time must be positive. For example, a row "1" / "0.8"
        // is dropped, while "2" / "0.8" becomes TestPoint(2.0, 0.8).
        if (mult != null && time != null && mult > 1.0 && time > 0.0) CurveIdLogic.TestPoint(mult, time)
        else null
    }

    // Keyed on the parsed points, the numeric TMS and the unknown flag. The when branches are
    // tested in order, so the two-point minimum is checked before either TMS mode.
    val results: List<CurveIdLogic.CurveMatch> = remember(parsedTestPoints, tmsValue, tmsUnknown) {
        when {
            // Fewer than two valid points never produce matches, whichever TMS mode is active.
            parsedTestPoints.size < 2 -> emptyList()
            // Curves whose estimate is null or not above zero are left out of the ranking
            // entirely, so the list can hold fewer entries than there are curve types.
            tmsUnknown -> {
                // Unknown TMS: estimate it per candidate curve, then rank the
                // candidates by their average error at that estimate.
                CurveIdLogic.CurveType.entries.mapNotNull { curve ->
                    val estimate = CurveIdLogic.estimateTMS(parsedTestPoints, curve)
                        ?.takeIf { it > 0.0 }
                        ?: return@mapNotNull null
                    // identifyCurve scores the points at this curve's own estimate, but only the
                    // entry for this curve is kept. Each curve is therefore judged at its own TMS,
                    // and a curve with no entry in that output drops out.
                    CurveIdLogic.identifyCurve(parsedTestPoints, estimate)
                        .firstOrNull { it.curve == curve }
                }.sortedBy { it.averageErrorPercent }
            }
            // With a known positive TMS, the list keeps whatever order identifyCurve returns; no
            // extra sort is applied here, and ResultsSection treats the first entry as the best
            // match.
            tmsValue != null && tmsValue > 0.0 -> CurveIdLogic.identifyCurve(parsedTestPoints, tmsValue)
            else -> emptyList()
        }
    }
    // Per-curve estimated TMS, only filled in the unknown-TMS case.
    val estimatedTmsByCurve: Map<CurveIdLogic.CurveType, Double?> = remember(parsedTestPoints, tmsUnknown) {
        // Holds the raw estimate for every curve type, null values included, and does not drop
        // non-positive ones as the results branch does. ResultsSection reads it only for curves
        // that already appear in the results.
        if (tmsUnknown && parsedTestPoints.size >= 2) {
            CurveIdLogic.CurveType.entries.associateWith { curve ->
                CurveIdLogic.estimateTMS(parsedTestPoints, curve)
            }
        } else emptyMap()
    }

    // Accents are resolved against the current color scheme once per recomposition and passed
    // down, so cards and rows share the same colors.
    val colors = Bts.colors
    val accent = BtsAccents.violet.on(colors)
    val green = BtsAccents.green.on(colors)
    val red = BtsAccents.red.on(colors)

    Scaffold(
        topBar = {
            ScreenHeader(
                title = "Curve Identifier",
                subtitle = "Enter test results to identify the protection curve",
                icon = BtsIcons.curveId,
                accent = BtsAccents.violet,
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
            // ─────────────────────────────────────────────────────────
            // SECTION 1: TMS Input
            // ─────────────────────────────────────────────────────────
            BtsSectionCard(title = "Time Multiplier (TMS)", icon = Icons.Default.Settings, accent = accent) {
                Column {
                    // Manual TMS input + unknown checkbox
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Only digits with at most one decimal point are accepted: "0.4" or ".5"
                        // pass, while "1.2.3" or "-0.1" are rejected and leave the field
                        // unchanged. Negative TMS values therefore cannot be typed.
                        BtsTextField(
                            value = tmsInput,
                            onValueChange = { if (it.isEmpty() || it.matches(Regex("^\\d*\\.?\\d*$"))) tmsInput = it },
                            label = "TMS *",
                            modifier = Modifier.weight(1f),
                            accent = accent
                        )
                        Spacer(Modifier.width(8.dp))
                        Column {
                            Text("Unknown", fontSize = 11.sp, color = colors.textSecondary)
                            // Toggling only flips the flag; results and the estimate map recompute
                            // because tmsUnknown is one of their remember keys.
                            Checkbox(
                                checked = tmsUnknown,
                                onCheckedChange = { tmsUnknown = it },
                                modifier = Modifier.size(40.dp),
                                colors = CheckboxDefaults.colors(checkedColor = accent)
                            )
                        }
                    }

                    if (tmsUnknown) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Will estimate TMS for each curve using the best-fitting test point",
                            color = colors.textSecondary, fontSize = 11.sp
                        )
                    }
                }
            }

            // ─────────────────────────────────────────────────────────
            // SECTION 2: Test Points
            // ─────────────────────────────────────────────────────────
            BtsSectionCard(
                title = "Test Points",
                icon = Icons.Default.Timeline,
                accent = accent
            ) {
                Column {
                    // Counts only rows that passed parsing, so a half-filled row does not raise
                    // the badge. Exactly one gives "1 point", while 0 or 2 and more get the
                    // plural.
                    val validCount = parsedTestPoints.size
                    Surface(color = colors.tint(green), shape = RoundedCornerShape(8.dp)) {
                        Text(
                            "$validCount point${if (validCount != 1) "s" else ""}",
                            color = green, fontSize = 12.sp, fontWeight = FontWeight.Medium,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Enter at least 2 test points. The more accurate your measurements, the better the identification.",
                        color = colors.textSecondary, fontSize = 11.sp,
                        modifier = Modifier.padding(bottom = 8.dp)
                    )
                    // Column header
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // Both labels use weight 1f like the row's two fields, and the trailing
                        // 40dp spacer reserves the delete button's width, so the labels sit over
                        // their fields.
                        Text("I/Is (×)", modifier = Modifier.weight(1f), color = colors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                        Text("Time (s)", modifier = Modifier.weight(1f), color = colors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.width(40.dp))
                    }
                    // Rows are iterated by position, and each callback captures its index, so
                    // edits and deletions address the row at that position in the current list.
                    testPoints.forEachIndexed { index, entry ->
                        Spacer(Modifier.height(6.dp))
                        // Each edit rebuilds the list with mapIndexed, replacing only the row at
                        // index through copy, so the state changes and the screen recomposes.
                        // onDelete is null while only one row remains, which hides the button and
                        // keeps at least one row.
                        TestPointRow(
                            input = entry,
                            accentColor = accent,
                            deleteColor = red,
                            onMultipleChange = { v -> testPoints = testPoints.mapIndexed { i, e -> if (i == index) e.copy(multiple = v) else e } },
                            onTimeChange = { v -> testPoints = testPoints.mapIndexed { i, e -> if (i == index) e.copy(time = v) else e } },
                            onDelete = if (testPoints.size > 1) { { testPoints = testPoints.filterIndexed { i, _ -> i != index } } } else null,
                        )
                    }

                    Spacer(Modifier.height(8.dp))
                    // Appends a blank row and advances nextTestPointId in the same click.
                    TextButton(onClick = {
                        testPoints = testPoints + TestPointInput(id = nextTestPointId++)
                    }) {
                        Icon(Icons.Default.Add, null, modifier = Modifier.size(18.dp), tint = accent)
                        Spacer(Modifier.width(4.dp))
                        Text("Add Test Point", color = accent, fontWeight = FontWeight.SemiBold)
                    }
                }
            }

            // ─────────────────────────────────────────────────────────
            // SECTION 3: Results
            // ─────────────────────────────────────────────────────────
            AnimatedVisibility(
                visible = results.isNotEmpty(),
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                // Receives the list already ranked; tmsUnknown decides whether the estimated-TMS
                // lines appear.
                ResultsSection(results, estimatedTmsByCurve, tmsUnknown, accent)
            }

            // Empty state, with a message matching the situation
            AnimatedVisibility(
                visible = results.isEmpty(),
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                // Checks run in order, so an invalid typed TMS is reported first even when points
                // are also missing, and it is skipped entirely in unknown mode. For example, TMS
                // "0" with one point shows the TMS message, not the two-point one.
                val (emptyText, emptyColor) = when {
                    !tmsUnknown && (tmsValue == null || tmsValue <= 0) -> "TMS must be greater than 0" to BtsAccents.amber.on(colors)
                    // The final "No matching curve found" case needs two or more points and a
                    // usable TMS mode. An example is unknown TMS where every estimate was null or
                    // not above zero.
                    parsedTestPoints.size < 2 -> "Enter at least 2 test points to identify the curve" to colors.textSecondary
                    else -> "No matching curve found" to colors.textSecondary
                }
                Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    Text(emptyText, color = emptyColor, fontSize = 14.sp)
                }
            }

            Spacer(Modifier.height(8.dp))
        }
    }
}

// ── Helpers ──────────────────────────────────────────────────────────────────

@Composable
private fun TestPointRow(
    input: TestPointInput,
    accentColor: Color,
    deleteColor: Color,
    onMultipleChange: (String) -> Unit,
    onTimeChange: (String) -> Unit,
    onDelete: (() -> Unit)?,
) {
    // 8dp spacing plus a 40dp button or spacer keeps each row's fields aligned under the parent's
    // header labels.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Same digits-and-one-dot filter as the TMS field. Rejected text is never passed up, so
        // the parent only stores strings matching that pattern or empty.
        BtsTextField(
            value = input.multiple,
            onValueChange = { if (it.isEmpty() || it.matches(Regex("^\\d*\\.?\\d*$"))) onMultipleChange(it) },
            label = "I/Is (×)",
            modifier = Modifier.weight(1f),
            accent = accentColor
        )
        BtsTextField(
            value = input.time,
            onValueChange = { if (it.isEmpty() || it.matches(Regex("^\\d*\\.?\\d*$"))) onTimeChange(it) },
            label = "Trip Time (s)",
            modifier = Modifier.weight(1f),
            accent = accentColor
        )
        // A null onDelete means the row may not be removed; a 40dp spacer takes the button's place
        // so the column widths stay identical.
        if (onDelete != null) {
            IconButton(onClick = onDelete, modifier = Modifier.size(40.dp)) {
                Icon(Icons.Default.Delete, contentDescription = "Delete", modifier = Modifier.size(20.dp), tint = deleteColor)
            }
        } else {
            Spacer(Modifier.width(40.dp))
        }
    }
}

/**
 * Shows a highlight card for the first result and a table of up to five results in the order
 * received. It computes nothing beyond formatting and choosing colors.
 */
@Composable
private fun ResultsSection(
    results: List<CurveIdLogic.CurveMatch>,
    estimatedTmsByCurve: Map<CurveIdLogic.CurveType, Double?>,
    tmsUnknown: Boolean,
    accentColor: Color,
) {
    val colors = Bts.colors

    BtsSectionCard(
        title = "Results",
        icon = Icons.Default.Verified,
        accent = accentColor
    ) {
        // The screen shows this only for a non-empty list, and firstOrNull also keeps an empty
        // list from throwing here.
        val bestResult = results.firstOrNull()

        // Best result highlight card
        if (bestResult != null && bestResult.confidence != CurveIdLogic.MatchConfidence.NO_MATCH) {
            // The card is skipped when even the top result is NO_MATCH, leaving only the ranked
            // table.
            val confColor = confidenceAccent(bestResult.confidence).on(colors)
            // The background tint and the half-transparent border use the same confidence color
            // and the same 12dp shape, so their edges line up.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        colors.tint(confColor),
                        RoundedCornerShape(12.dp)
                    )
                    .border(1.dp, confColor.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
                    .padding(16.dp)
            ) {
                Column {
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("Best Match", color = colors.textSecondary, fontSize = 11.sp)
                            BtsAnimatedValue(bestResult.curve.displayName + " - " + bestResult.curve.fullName, confColor, 18.sp, fontWeight = FontWeight.Bold)
                            Text(bestResult.curve.standard, color = colors.textSecondary, fontSize = 12.sp)
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            BtsAnimatedValue(bestResult.confidence.displayName, confColor, 14.sp, fontWeight = FontWeight.Bold)
                            // String.format uses the default locale, so an average of 3.14159
                            // shows as "3.1", or as "3,1" in locales with a decimal comma.
                            BtsAnimatedValue("Avg error: ${"%.1f".format(bestResult.averageErrorPercent)}%", colors.textSecondary, 11.sp, fontWeight = FontWeight.Normal)
                        }
                    }
                    // Estimated TMS
                    if (tmsUnknown) {
                        // Shown only when the best curve has a non-null estimate; "%.3f" rounds to
                        // three decimals, for example 0.12345 becomes "0.123".
                        estimatedTmsByCurve[bestResult.curve]?.let { tms ->
                            Spacer(Modifier.height(8.dp))
                            BtsAnimatedValue("Estimated TMS: ${"%.3f".format(tms)}", accentColor, 13.sp, fontWeight = FontWeight.SemiBold)
                        }

                        // VI and LTI share the same curve shape; when the other
                        // one fits about as well as the best match, say so.
                        val inverseCurve = when (bestResult.curve) {
                            // Only VI and LTI are paired; every other best curve maps to null and
                            // gets no note.
                            CurveIdLogic.CurveType.VI -> CurveIdLogic.CurveType.LTI
                            CurveIdLogic.CurveType.LTI -> CurveIdLogic.CurveType.VI
                            else -> null
                        }
                        // The partner is found by curve type rather than by position, since its
                        // rank can be anywhere in the list.
                        val inverseMatch = inverseCurve?.let { target -> results.find { it.curve == target } }
                        val inverseTms = inverseCurve?.let { estimatedTmsByCurve[it] }
                        // The note needs the partner to be ranked, to have an estimate, and to
                        // differ in average error by under 0.5 percentage points. Best VI at 2.3%
                        // against LTI at 2.6% differs by 0.3, so the note shows, while 2.3%
                        // against 3.0% does not.
                        if (inverseCurve != null && inverseMatch != null && inverseTms != null &&
                            abs(inverseMatch.averageErrorPercent - bestResult.averageErrorPercent) < 0.5
                        ) {
                            Spacer(Modifier.height(6.dp))
                            Text(
                                "${inverseCurve.displayName} at TMS ${"%.3f".format(inverseTms)} fits equally well — " +
                                    "VI and LTI share the same curve shape, so only the relay's curve setting " +
                                    "tells them apart.",
                                color = BtsAccents.amber.on(colors), fontSize = 11.5.sp, lineHeight = 15.sp
                            )
                        }
                    }
                }
            }

            // This spacing and divider sit inside the highlight card's condition, so they
            // disappear together with the card.
            Spacer(Modifier.height(16.dp))
            HorizontalDivider(color = colors.border)
            Spacer(Modifier.height(12.dp))
        }

        // All curves ranked table
        Text("All Curves Ranked", color = colors.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))

        // Table
        Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(colors.cardAlt)) {
            // Header row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.tint(accentColor))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text("Curve", modifier = Modifier.weight(1f), color = colors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Text("Avg Err", modifier = Modifier.weight(0.7f), color = colors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
                Text("Max Err", modifier = Modifier.weight(0.7f), color = colors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
                Text("Match", modifier = Modifier.weight(0.8f), color = colors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
            }
            HorizontalDivider(color = colors.border)
            // Only the first five results are listed; with fewer than five, all are shown.
            results.take(5).forEachIndexed { index, match ->
                val confColor = confidenceAccent(match.confidence).on(colors)
                // Odd-index rows get a translucent stripe, stronger in light theme (alpha 0.55)
                // than in dark (0.35), while even rows stay transparent.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(if (index % 2 == 1) colors.background.copy(alpha = if (colors.isDark) 0.35f else 0.55f) else Color.Transparent)
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Column weights 1, 0.7, 0.7 and 0.8 match the header row, so each value sits
                    // under its label.
                    Text(match.curve.displayName, modifier = Modifier.weight(1f), color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Text("${"%.1f".format(match.averageErrorPercent)}%", modifier = Modifier.weight(0.7f), color = colors.textPrimary, fontSize = 12.sp, textAlign = TextAlign.End)
                    Text("${"%.1f".format(match.maxErrorPercent)}%", modifier = Modifier.weight(0.7f), color = colors.textSecondary, fontSize = 12.sp, textAlign = TextAlign.End)
                    Text(match.confidence.displayName, modifier = Modifier.weight(0.8f), color = confColor, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End)
                }
                // Draws a divider between rows but not after the last one. With three results,
                // dividers follow indices 0 and 1 only.
                if (index < results.take(5).lastIndex) {
                    HorizontalDivider(color = colors.border.copy(alpha = 0.5f))
                }
            }
        }
    }
}

/**
 * Maps each confidence level to an accent, from green for EXCELLENT to red for NO_MATCH. The when
 * has no else branch, so adding a MatchConfidence constant will not compile until a branch is
 * added here.
 */
private fun confidenceAccent(confidence: CurveIdLogic.MatchConfidence): ToolAccent = when (confidence) {
    CurveIdLogic.MatchConfidence.EXCELLENT -> BtsAccents.green
    CurveIdLogic.MatchConfidence.GOOD -> BtsAccents.teal
    CurveIdLogic.MatchConfidence.POSSIBLE -> BtsAccents.yellow
    CurveIdLogic.MatchConfidence.UNLIKELY -> BtsAccents.orange
    CurveIdLogic.MatchConfidence.NO_MATCH -> BtsAccents.red
}
