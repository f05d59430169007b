/*
 * Builds a current-transformer screen in Compose with four parts: a primary:secondary ratio, a
 * two-way current converter, a grid of preset ratios, and a clamp-meter calculator. The calculator
 * either turns a voltage reading into current or predicts the reading for an expected current.
 * CtRatioContent keeps each input as a string in remembered state, seeded from the "bts_ct"
 * SharedPreferences and written back after every change. Each recomposition derives every number
 * again from those strings, and the private chips, buttons and result items only show values and
 * report taps through callbacks. The format helpers at the end turn millivolt and ampere values
 * into unit-scaled labels.
 */
package com.qualemex.relayapp.ui.ctratio

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.ElectricalServices
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.components.BtsMissingInputHint
import com.qualemex.relayapp.ui.components.BtsResultStrip
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

// Colors are taken from the theme-aware Bts.colors catalog and BtsAccents.

@Composable
fun CtRatioContent() {
    val context = LocalContext.current
    // Wrapped in remember so the preferences lookup runs once per composition rather than on every
    // recomposition.
    val prefs = remember { context.getSharedPreferences("bts_ct", Context.MODE_PRIVATE) }
    // The defaults "200" and "1" give a 200:1 ratio on first launch, while the current and voltage
    // fields start empty.
    var ctPrimary by remember { mutableStateOf(prefs.getString("ctPrimary", null) ?: "200") }
    var ctSecondary by remember { mutableStateOf(prefs.getString("ctSecondary", null) ?: "1") }
    var primaryCurrent by remember { mutableStateOf(prefs.getString("primaryCurrent", null) ?: "") }
    var secondaryCurrent by remember { mutableStateOf(prefs.getString("secondaryCurrent", null) ?: "") }
    // Holds "primary", "secondary" or an empty string, and decides which converter field is the
    // source and which is derived.
    var lastEditedField by remember { mutableStateOf(prefs.getString("lastEdited", null) ?: "") }
    var clampCtPrimary by remember { mutableStateOf(prefs.getString("clampCtPrimary", null) ?: "200") }
    var clampCtSecondary by remember { mutableStateOf(prefs.getString("clampCtSecondary", null) ?: "1") }
    // The stored enum name is parsed inside runCatching, so a name that no longer matches a
    // ClampMeterRange entry falls back to RANGE_2A instead of throwing.
    var selectedRange by remember { mutableStateOf(prefs.getString("selectedRange", null)?.let { runCatching { ClampMeterRange.valueOf(it) }.getOrNull() } ?: ClampMeterRange.RANGE_2A) }
    var voltageReading by remember { mutableStateOf(prefs.getString("voltageReading", null) ?: "") }
    var clampPredictMode by remember { mutableStateOf(prefs.getBoolean("clampPredictMode", false)) }
    var expectedPrimaryInput by remember { mutableStateOf(prefs.getString("expectedPrimaryInput", null) ?: "") }
    // Keyed on all eleven state values, so the effect runs again after any edit and rewrites the
    // whole set. It also runs on first composition, writing the loaded values straight back, and
    // apply() commits asynchronously.
    LaunchedEffect(ctPrimary, ctSecondary, primaryCurrent, secondaryCurrent, lastEditedField, clampCtPrimary, clampCtSecondary, selectedRange, voltageReading, clampPredictMode, expectedPrimaryInput) {
        prefs.edit().putString("ctPrimary", ctPrimary).putString("ctSecondary", ctSecondary).putString("primaryCurrent", primaryCurrent).putString("secondaryCurrent", secondaryCurrent).putString("lastEdited", lastEditedField).putString("clampCtPrimary", clampCtPrimary).putString("clampCtSecondary", clampCtSecondary).putString("selectedRange", selectedRange.name).putString("voltageReading", voltageReading).putBoolean("clampPredictMode", clampPredictMode).putString("expectedPrimaryInput", expectedPrimaryInput).apply()
    }
    // takeIf turns zero, negative and unparsable text into null, so the ratio below is null rather
    // than a division by zero or a negative ratio.
    val primary         = ctPrimary.toDoubleOrNull()?.takeIf { it > 0 }
    val secondary       = ctSecondary.toDoubleOrNull()?.takeIf { it > 0 }
    // For example, 400 and 5 give 80, and the ratio stays null unless both sides are valid.
    val ratio           = if (primary != null && secondary != null) primary / secondary else null
    // When primary was edited, the secondary is primary / ratio with four decimals: 400 A on an
    // 80:1 ratio gives "5.0000". An unparsable primary or a missing ratio yields an empty string,
    // and in any other case the stored secondary text passes through unchanged.
    val convertedSecondary = when {
        lastEditedField == "primary" ->
            primaryCurrent.toDoubleOrNull()?.let { if (ratio != null) "%.4f".format(it / ratio) else "" } ?: ""
        else -> secondaryCurrent
    }
    // Mirror of the step above with two decimals: 5 A secondary on 80:1 gives "400.00", and it
    // applies only when the secondary field was the last edited.
    val convertedPrimary = when {
        lastEditedField == "secondary" ->
            secondaryCurrent.toDoubleOrNull()?.let { if (ratio != null) "%.2f".format(it * ratio) else "" } ?: ""
        else -> primaryCurrent
    }
    // The clamp calculator keeps its own ratio pair under the same positivity guard, independent
    // of the CT Ratio card.
    val clampPrimary   = clampCtPrimary.toDoubleOrNull()?.takeIf { it > 0 }
    val clampSecondary = clampCtSecondary.toDoubleOrNull()?.takeIf { it > 0 }
    val clampCTRatio   = if (clampPrimary != null && clampSecondary != null)
        clampPrimary / clampSecondary else null
    // Readings below 10 are taken as volts and scaled to millivolts
    val resultAmps = run {
        // An empty or unparsable voltage makes the whole block null, which later shows as "—".
        val raw = voltageReading.toDoubleOrNull() ?: return@run null
        // A reading below 10 is taken as volts and scaled to millivolts, so 0.5 becomes 500 mV
        // while 25 stays 25 mV. The field is labelled "V or mV" to say so.
        val raw_mV = if (raw < 10.0) raw * 1000.0 else raw
        // Dividing millivolts by 1000 gives volts, so conversionFactor acts as amperes per volt of
        // reading on the selected range.
        raw_mV * selectedRange.conversionFactor / 1000.0
    }
    // The meter current is on the CT secondary, so multiplying by the clamp ratio gives the
    // primary: 0.5 A on a 200:1 CT gives 100 A.
    val actualPrimaryCurrent = if (clampCTRatio != null && resultAmps != null) resultAmps * clampCTRatio else null
    // Unlike the ratio fields, this has no positivity check, so a negative expected current passes
    // through.
    val expectedPrimaryAmps  = expectedPrimaryInput.toDoubleOrNull()
    // takeIf drops infinite or NaN quotients, for instance from an input of "Infinity", so they
    // never reach the display.
    val expectedSecondaryAmps = if (clampCTRatio != null && expectedPrimaryAmps != null) (expectedPrimaryAmps / clampCTRatio).takeIf { it.isFinite() } else null
    // This inverts the resultAmps formula: since amps = mV × factor / 1000, the expected reading
    // in millivolts is amps × 1000 / factor.
    val expectedDisplay_mV    = expectedSecondaryAmps?.let { it * 1000.0 / selectedRange.conversionFactor }

    // The first branch tests the raw primary text. Once that passes, a null ratio can only mean
    // the secondary is invalid. The phrase is inserted into the hint text below.
    val primaryRatioMissing = when {
        (ctPrimary.toDoubleOrNull() ?: 0.0) <= 0.0 -> "a CT primary current"
        ratio == null -> "a CT secondary current"
        else -> null
    }
    // Each clamp field is checked directly, and the primary is reported first when both are
    // invalid.
    val clampRatioMissing = when {
        (clampCtPrimary.toDoubleOrNull() ?: 0.0) <= 0.0 -> "a clamp CT primary current"
        (clampCtSecondary.toDoubleOrNull() ?: 0.0) <= 0.0 -> "a clamp CT secondary current"
        else -> null
    }

    // The theme catalog and accents are read once per recomposition and passed down to the cards.
    val ext = Bts.colors
    val blue = BtsAccents.blue.on(ext)
    val green = BtsAccents.green.on(ext)
    val orange = BtsAccents.orange.on(ext)
    val violet = BtsAccents.violet.on(ext)
    val cyan = BtsAccents.cyan.on(ext)

    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        BtsSectionCard("CT Ratio", Icons.Default.ElectricalServices, blue) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                BtsTextField(ctPrimary, { ctPrimary = it }, "Primary", modifier = Modifier.weight(1f), accent = blue)
                Text(":", color = ext.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                BtsTextField(ctSecondary, { ctSecondary = it }, "Secondary", modifier = Modifier.weight(1f), accent = blue)
            }
            Spacer(Modifier.height(12.dp))
            BtsResultStrip(accent = blue) {
                // "%.0f" rounds for display, so 400/3 shows as "133:1" and fractional primaries or
                // secondaries appear as whole amperes.
                ResultItem("Ratio", (ratio?.let { "%.0f:1".format(it) } ?: "—"), blue)
                ResultItem("Primary", (primary?.let { "%.0f A".format(it) } ?: "—"), ext.textSecondary)
                ResultItem("Secondary", (secondary?.let { "%.0f A".format(it) } ?: "—"), ext.textSecondary)
            }
            // Shown only while the ratio is incomplete, with the missing side named in the
            // message.
            primaryRatioMissing?.let { BtsMissingInputHint("Enter $it above 0 to see the ratio") }
        }

        BtsSectionCard("Current Conversion", Icons.Default.SwapVert, green) {
            // The source field shows the raw typed text, and the other shows the derived value.
            // Typing into either sets lastEditedField, so the roles swap, while the other raw
            // string stays stored but hidden.
            BtsTextField(value = if (lastEditedField == "primary") primaryCurrent else convertedPrimary, onValueChange = { primaryCurrent = it; lastEditedField = "primary" }, label = "Primary Current (A)", modifier = Modifier.fillMaxWidth(), accent = green)
            Spacer(Modifier.height(12.dp))
            BtsTextField(value = if (lastEditedField == "secondary") secondaryCurrent else convertedSecondary, onValueChange = { secondaryCurrent = it; lastEditedField = "secondary" }, label = "Secondary Current (A)", modifier = Modifier.fillMaxWidth(), accent = green)
            // Conversion needs the same ratio as the card above, so the same missing-input check
            // gates this hint.
            primaryRatioMissing?.let { BtsMissingInputHint("Enter the CT ratio above to convert between primary and secondary current") }
        }

        BtsSectionCard("Common CT Ratios", Icons.Default.Info, orange) {
            // Four rows of five presets, each written as "primary/secondary" so a tap can split
            // it.
            val commonRatios = listOf(listOf("50/1","100/1","150/1","200/1","250/1"), listOf("300/1","400/1","500/1","600/1","800/1"), listOf("1000/1","1200/1","1500/1","2000/1","2500/1"), listOf("100/5","200/5","400/5","600/5","800/5"))
            commonRatios.forEach { row ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Every preset string holds exactly one "/", so p[0] and p[1] always exist. A
                    // tap overwrites both ratio fields, which also triggers the preference write.
                    row.forEach { ratioStr -> RatioChip(ratioStr, orange, Modifier.weight(1f)) { val p = ratioStr.split("/"); ctPrimary = p[0]; ctSecondary = p[1] } }
                }
                Spacer(Modifier.height(6.dp))
            }
        }

        // --- Clamp-On Meter Calculator ---
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), color = ext.border)

        // This card reads only the clamp state values, so editing the top CT Ratio card never
        // changes its results.
        BtsSectionCard("Clamp-On Meter Calculator", Icons.Default.Speed, cyan) {
            Text("Kyoritsu / Robin Model 8112", color = ext.textSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(12.dp))

            Text("CT Ratio Being Measured", color = ext.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                BtsTextField(clampCtPrimary, { clampCtPrimary = it }, "Primary", modifier = Modifier.weight(1f), accent = cyan)
                Text(":", color = ext.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                BtsTextField(clampCtSecondary, { clampCtSecondary = it }, "Secondary", modifier = Modifier.weight(1f), accent = cyan)
            }

            Spacer(Modifier.height(16.dp))

            Text("Clamp Meter Range Setting", color = ext.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One equally weighted button per enum entry, in declaration order, and selection
                // stores the entry itself.
                ClampMeterRange.entries.forEach { range ->
                    RangeButton(range = range, selected = selectedRange == range, color = cyan, modifier = Modifier.weight(1f)) { selectedRange = range }
                }
            }

            Spacer(Modifier.height(16.dp))

            Text("Mode", color = ext.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both chips write the same boolean, so exactly one of them is ever shown as
                // selected.
                ModeChip("Check Reading", "voltage → current", selected = !clampPredictMode, color = cyan, modifier = Modifier.weight(1f)) { clampPredictMode = false }
                ModeChip("Predict Reading", "current → voltage", selected = clampPredictMode, color = cyan, modifier = Modifier.weight(1f)) { clampPredictMode = true }
            }

            Spacer(Modifier.height(16.dp))

            // The two AnimatedVisibility blocks use opposite conditions, so one panel expands as
            // the other shrinks. Their inputs live in state above, so switching modes keeps what
            // was typed.
            AnimatedVisibility(visible = !clampPredictMode, enter = expandVertically() + fadeIn(), exit = shrinkVertically() + fadeOut()) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    BtsTextField(value = voltageReading, onValueChange = { voltageReading = it }, label = "Voltage (V or mV)", modifier = Modifier.fillMaxWidth(), accent = cyan)
                    BtsResultStrip(accent = green) {
                        ResultItem("Actual Primary", if (actualPrimaryCurrent != null) formatCurrent(actualPrimaryCurrent) else "—", green)
                        ResultItem("Meter Shows", if (resultAmps != null) formatCurrent(resultAmps) else "—", cyan)
                    }
                    clampRatioMissing?.let { BtsMissingInputHint("Enter $it above to see the meter reading") }
                    // Compares the computed meter current, not the primary current, with the range
                    // limit.
                    if (resultAmps != null && resultAmps > selectedRange.maxCurrentAmps) {
                        OverRangeWarning("Current exceeds ${selectedRange.displayName} range")
                    }
                }
            }

            AnimatedVisibility(visible = clampPredictMode, enter = expandVertically() + fadeIn(), exit = shrinkVertically() + fadeOut()) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    BtsTextField(value = expectedPrimaryInput, onValueChange = { expectedPrimaryInput = it }, label = "Expected Primary Current (A)", modifier = Modifier.fillMaxWidth(), accent = cyan)
                    BtsResultStrip(accent = green) {
                        // The alternative line appears only when a prediction exists and gives the
                        // same value in the other unit.
                        ResultItem("Expected Reading", if (expectedDisplay_mV != null) formatReading(expectedDisplay_mV) else "—", green)
                        if (expectedDisplay_mV != null) ResultItem("Alternative", formatReadingAlt(expectedDisplay_mV), ext.textSecondary)
                    }
                    clampRatioMissing?.let { BtsMissingInputHint("Enter $it above to predict the meter reading") }
                    // The predicted secondary current is what the meter carries, so it is the
                    // value tested against the range maximum.
                    if (expectedSecondaryAmps != null && expectedSecondaryAmps > selectedRange.maxCurrentAmps) {
                        OverRangeWarning("Current exceeds ${selectedRange.displayName} range")
                    }
                }
            }
        }

        // A static table built from the ClampMeterRange entries, independent of any input.
        BtsSectionCard("Model 8112 Quick Reference", Icons.Default.Calculate, violet) {
            ReferenceTable(violet, cyan)
        }

        Spacer(Modifier.height(16.dp))
    }
}

@Composable
private fun ReferenceTable(violet: Color, cyan: Color) {
    val ext = Bts.colors
    Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(ext.cardAlt)) {
        Row(modifier = Modifier.fillMaxWidth().background(ext.tint(violet)).padding(8.dp)) {
            Text("Range", color = ext.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
            Text("Max Current", color = ext.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
            Text("Conversion", color = ext.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
        }
        ClampMeterRange.entries.forEachIndexed { i, range ->
            HorizontalDivider(color = ext.border)
            Row(modifier = Modifier.fillMaxWidth().background(if (i % 2 == 0) ext.card else ext.cardAlt).padding(8.dp)) {
                Text(range.displayName, color = cyan, fontSize = 12.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
                Text(range.maxCurrent, color = ext.textPrimary, fontSize = 12.sp, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
                Text(range.description, color = ext.textSecondary, fontSize = 12.sp, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
            }
        }
    }
}

@Composable
private fun RatioChip(ratio: String, accent: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val ext = Bts.colors
    Surface(modifier = modifier.clip(RoundedCornerShape(6.dp)).clickable(onClick = onClick), color = ext.cardAlt, shape = RoundedCornerShape(6.dp)) {
        Text(ratio, modifier = Modifier.padding(8.dp), color = accent, fontSize = 12.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
    }
}

@Composable
private fun RangeButton(range: ClampMeterRange, selected: Boolean, color: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val ext = Bts.colors
    val bg by animateColorAsState(if (selected) ext.tint(color) else ext.cardAlt, label = "rangeBg")
    val textC by animateColorAsState(if (selected) color else ext.textSecondary, label = "rangeText")
    Surface(modifier = modifier.clip(RoundedCornerShape(8.dp)).then(if (selected) Modifier.border(1.5.dp, color, RoundedCornerShape(8.dp)) else Modifier).clickable(onClick = onClick), color = bg, shape = RoundedCornerShape(8.dp)) {
        Column(modifier = Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(range.displayName, color = textC, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(range.description, color = ext.textMuted, fontSize = 10.sp)
        }
    }
}

@Composable
private fun ModeChip(text: String, subtitle: String, selected: Boolean, color: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val ext = Bts.colors
    val bg by animateColorAsState(if (selected) ext.tint(color) else ext.cardAlt, label = "modeBg")
    val textC by animateColorAsState(if (selected) color else ext.textSecondary, label = "modeText")
    Surface(modifier = modifier.clip(RoundedCornerShape(8.dp)).then(if (selected) Modifier.border(1.5.dp, color, RoundedCornerShape(8.dp)) else Modifier).clickable(onClick = onClick), color = bg, shape = RoundedCornerShape(8.dp)) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text, color = textC, fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(subtitle, color = ext.textMuted, fontSize = 10.sp, textAlign = TextAlign.Center)
        }
    }
}

@Composable
fun OverRangeWarning(text: String) {
    val ext = Bts.colors
    val amber = BtsAccents.amber.on(ext)
    Surface(shape = RoundedCornerShape(8.dp), color = ext.tint(amber)) {
        Row(modifier = Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Warning, contentDescription = null, tint = amber, modifier = Modifier.size(14.dp))
            Spacer(Modifier.width(6.dp))
            Text(text, color = amber, fontSize = 11.sp)
        }
    }
}

@Composable
private fun ResultItem(label: String, value: String, color: Color) {
    val ext = Bts.colors
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = ext.textSecondary, fontSize = 11.sp)
        Spacer(Modifier.height(4.dp))
        BtsAnimatedValue(value, color, 20.sp)
    }
}

/**
 * Values under 1000 mV stay in millivolts with one decimal, so 500 becomes "500.0 mV", while
 * larger values switch to volts with three decimals, so 1500 becomes "1.500 V".
 */
internal fun formatReading(mv: Double): String = if (mv < 1000.0) "%.1f mV".format(mv) else "%.3f V".format(mv / 1000.0)
/**
 * Gives the reading in the opposite unit to formatReading: 500 mV becomes "= 0.5000 V on the volts
 * scale", and 1500 mV becomes "= 1500 mV on the millivolts scale".
 */
internal fun formatReadingAlt(mv: Double): String = if (mv < 1000.0) "= %.4f V on the volts scale".format(mv / 1000.0) else "= %.0f mV on the millivolts scale".format(mv)

/**
 * Picks a unit and precision by magnitude. For example, 0.0005 A gives "0.500 mA", 0.25 A gives
 * "250.0 mA", 2.5 A gives "2.500 A", and 1234.6 A gives "1235 A". Any negative value takes the
 * first branch, so -2 A shows as "-2000.000 mA".
 */
internal fun formatCurrent(currentAmps: Double): String = when {
    currentAmps < 0.001 -> "%.3f mA".format(currentAmps * 1000)
    currentAmps < 1.0   -> "%.1f mA".format(currentAmps * 1000)
    currentAmps < 10.0  -> "%.3f A".format(currentAmps)
    currentAmps < 100.0 -> "%.2f A".format(currentAmps)
    currentAmps < 1000.0 -> "%.1f A".format(currentAmps)
    else         -> "%.0f A".format(currentAmps)
}
