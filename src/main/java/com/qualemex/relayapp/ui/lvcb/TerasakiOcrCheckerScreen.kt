/*
 * Builds the screen for checking a trip unit's overcurrent settings. The user picks an OcrType,
 * edits twelve numeric settings and picks a TestFunction, and the screen shows the expected values
 * for that combination, plus a volts-to-amps converter. Each setting is kept as raw text in a
 * saveable list that lines up by index with ocrFields. On every recomposition those texts are
 * folded into one OcrSettings, which is null if any text fails to parse. A non-null result goes
 * with the function to OcrCheckerCalculator.calculateTest, and the converter reads only
 * ctRatedPrimary from the same settings.
 */
package com.qualemex.relayapp.ui.lvcb

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.components.BtsMissingInputHint
import com.qualemex.relayapp.ui.components.BtsResultStrip
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons

/** One numeric OcrSettings field: its label, and how to read it and write it through copy(). */
private class OcrField(
    val label: String,
    val get: (OcrSettings) -> Double,
    val set: (OcrSettings, Double) -> OcrSettings,
)

/**
 * The order of this list sets the index of each entry in the screen's texts list and how fields
 * pair into rows of two, and its size sets how many texts exist. Each setter must change only its
 * own property through copy(), so that the screen's fold can chain all twelve onto one
 * OcrSettings.
 */
private val ocrFields = listOf(
    OcrField("CT rated primary (A)", { it.ctRatedPrimary }, { s, v -> s.copy(ctRatedPrimary = v) }),
    OcrField("Rated current In (A)", { it.ratedCurrent }, { s, v -> s.copy(ratedCurrent = v) }),
    OcrField("LT current scale", { it.ltCurrentScale }, { s, v -> s.copy(ltCurrentScale = v) }),
    OcrField("LT time tR (s)", { it.ltTimeScale }, { s, v -> s.copy(ltTimeScale = v) }),
    OcrField("ST current scale", { it.stCurrentScale }, { s, v -> s.copy(stCurrentScale = v) }),
    OcrField("ST time tsd (s)", { it.stTimeScale }, { s, v -> s.copy(stTimeScale = v) }),
    OcrField("INST current scale", { it.instCurrentScale }, { s, v -> s.copy(instCurrentScale = v) }),
    OcrField("N-phase rated IN (A)", { it.npRatedCurrent }, { s, v -> s.copy(npRatedCurrent = v) }),
    OcrField("GF current scale", { it.gfCurrentScale }, { s, v -> s.copy(gfCurrentScale = v) }),
    OcrField("GF time tg (s)", { it.gfTimeScale }, { s, v -> s.copy(gfTimeScale = v) }),
    OcrField("PTA current scale", { it.ptaCurrentScale }, { s, v -> s.copy(ptaCurrentScale = v) }),
    OcrField("PTA time (s)", { it.ptaTimeScale }, { s, v -> s.copy(ptaTimeScale = v) }),
)

/** 1000.0 -> "1000", 0.3 -> "0.3". */
private fun plain(v: Double) = if (v % 1.0 == 0.0) v.toInt().toString() else v.toString()

/**
 * Terasaki AGR OCR checker: the trip unit's type and settings, then for the chosen test
 * function the checker's output-voltage band, the primary current it stands for, the trip-time
 * band, the steps, the setting changes and notes; and a V <-> A converter.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TerasakiOcrCheckerScreen(onBack: () -> Unit) {
    // The accent colours are resolved against the current theme colours once per composition and
    // then reused by the chips and cards below.
    val colors = Bts.colors
    val green = BtsAccents.green.on(colors)
    val blue = BtsAccents.blue.on(colors)
    val amber = BtsAccents.amber.on(colors)
    val cyan = BtsAccents.cyan.on(colors)

    // Type and function survive configuration changes through rememberSaveable, which can store
    // these enum values because Kotlin enums are Serializable.
    var ocrType by rememberSaveable { mutableStateOf(OcrType.AGR_L) }
    var function by rememberSaveable { mutableStateOf(TestFunction.LT_PICKUP) }
    // The texts sit in a snapshot state list so that editing one entry recomposes the screen. The
    // custom listSaver saves a plain List<String> copy and rebuilds the state list on restore,
    // because rememberSaveable has no built-in saver for a SnapshotStateList.
    val texts = rememberSaveable(saver = listSaver(save = { it.toList() }, restore = { it.toMutableStateList() })) {
        // Each field starts from a default OcrSettings(), read through its getter and formatted by
        // plain. For example, a default of 1000.0 would show as 1000 and 0.3 as 0.3.
        ocrFields.map { plain(it.get(OcrSettings())) }.toMutableStateList()
    }
    // The converter inputs are independent of each other and of the settings fields. An empty or
    // non-numeric string parses to null and hides the matching result row.
    var voltsText by rememberSaveable { mutableStateOf("") }
    var ampsText by rememberSaveable { mutableStateOf("") }

    // Null while any field is not a number.
    val settings: OcrSettings? = ocrFields.indices.fold(OcrSettings(ocrType = ocrType) as OcrSettings?) { s, i ->
        val v = texts[i].toDoubleOrNull()
        // The fold starts from an OcrSettings carrying only the chosen ocrType and applies the
        // fields in list order. Once one text fails to parse, s stays null for every later index.
        // So "12a" in the third field nulls the whole result even though the first two fields were
        // valid.
        if (s == null || v == null) null else ocrFields[i].set(s, v)
    }

    Scaffold(
        containerColor = colors.background,
        topBar = { ScreenHeader("OCR Checker", "Terasaki AGR trip unit test", BtsIcons.lvcb, BtsAccents.green, onBack) },
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            BtsSectionCard(title = "OCR Type", icon = BtsIcons.lvcb, accent = green) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // There is one chip per OcrType entry. Choosing one changes ocrType, which
                    // changes the fold's starting settings and so the calculated result.
                    OcrType.entries.forEach { t ->
                        OcrChip(t.displayName, ocrType == t, green) { ocrType = t }
                    }
                }
                // The description follows the selected type and changes along with the chip
                // selection.
                Text(ocrType.description, color = colors.textSecondary, fontSize = 12.sp)
            }

            BtsSectionCard(title = "OCR Settings", icon = Icons.Default.Settings, accent = blue) {
                // chunked(2) pairs the indices, so 0..11 becomes [0,1], [2,3] … [10,11], giving
                // six rows. With an odd count, the last row would hold a single field that takes
                // the full width through weight(1f).
                ocrFields.indices.chunked(2).forEach { pair ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each field writes through texts[i], which updates the state list and
                        // triggers a new fold on the next recomposition.
                        pair.forEach { i ->
                            BtsTextField(
                                value = texts[i],
                                onValueChange = { texts[i] = it },
                                label = ocrFields[i].label,
                                modifier = Modifier.weight(1f),
                                accent = blue,
                            )
                        }
                    }
                    // This spacer follows every row, the last one included.
                    Spacer(Modifier.height(6.dp))
                }
            }

            // The card's icon and accent follow the selected function, so they change as soon as a
            // function chip is chosen.
            BtsSectionCard(title = "Test Function", icon = function.icon, accent = function.color) {
                // FlowRow wraps the function chips onto further lines when they do not fit, which
                // is why the screen opts into ExperimentalLayoutApi.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    TestFunction.entries.forEach { f ->
                        OcrChip(f.abbreviation, function == f, f.color) { function = f }
                    }
                }
                Text("${function.displayName}: ${function.description}", color = colors.textSecondary, fontSize = 12.sp)
            }

            // While any setting is invalid, this single hint takes the place of the
            // expected-values card and all three list cards.
            if (settings == null) {
                BtsMissingInputHint("Enter a number in every setting")
            } else {
                // The result is not remembered, so calculateTest runs again on every recomposition
                // of this branch, including every keystroke in any field.
                val result = OcrCheckerCalculator.calculateTest(function, settings)
                BtsSectionCard(title = "Expected Values", icon = Icons.Default.Calculate, accent = function.color) {
                    BtsResultStrip(accent = function.color) {
                        // String.format without a locale uses the device's default locale, so the
                        // decimal separator follows the device locale.
                        OcrValue("Output voltage", "%.4f – %.4f V".format(result.expectedOutputLow, result.expectedOutputHigh), function.color)
                        OcrValue("Midpoint", "%.4f V".format(result.expectedOutputMidpoint), function.color)
                    }
                    Spacer(Modifier.height(8.dp))
                    // %.0f rounds to whole amperes; for example, 1199.6 shows as 1200.
                    OcrRow("Primary current", "%.0f – %.0f A".format(result.expectedPrimaryLow, result.expectedPrimaryHigh))
                    // Copying the bounds into local vals lets Kotlin smart-cast them after the
                    // null check. If either bound is null, the trip-time row is left out entirely.
                    val tLow = result.expectedTimeLow
                    val tHigh = result.expectedTimeHigh
                    if (tLow != null && tHigh != null) {
                        OcrRow("Trip time", "%.2f – %.2f s".format(tLow, tHigh))
                    }
                }
                // Each list is shown as its own card. An empty list still draws the card, with
                // only its title.
                OcrListCard("Test Steps", result.testStepsEn, Icons.Default.Build, cyan)
                OcrListCard("Setting Changes", result.setupRequirements, Icons.Default.Warning, amber)
                OcrListCard("Notes", result.notes, Icons.Default.Info, blue)
            }

            BtsSectionCard(title = "V ↔ A Conversion", icon = Icons.Default.SwapHoriz, accent = cyan) {
                // ct is null whenever settings is null. Both converter rows therefore stay hidden
                // until every setting parses, even though only the CT rated primary is used here.
                val ct = settings?.ctRatedPrimary
                // When no CT value is available, a dash stands in for the amperes.
                Text("CT rated primary: ${ct?.let { "%.0f A".format(it) } ?: "—"}", color = colors.textSecondary, fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
                BtsTextField(voltsText, { voltsText = it }, "Checker output (V)", Modifier.fillMaxWidth(), accent = cyan)
                val volts = voltsText.toDoubleOrNull()
                if (ct != null && volts != null) {
                    // The typed voltage is converted through the CT rated primary and shown
                    // rounded to whole amperes.
                    OcrRow("Primary current", "%.0f A".format(OcrCheckerCalculator.voltageToPrimaryCurrent(volts, ct)))
                }
                Spacer(Modifier.height(8.dp))
                BtsTextField(ampsText, { ampsText = it }, "Primary current (A)", Modifier.fillMaxWidth(), accent = cyan)
                val amps = ampsText.toDoubleOrNull()
                if (ct != null && amps != null) {
                    // This is the reverse conversion, shown to four decimals in volts.
                    OcrRow("Checker output", "%.4f V".format(OcrCheckerCalculator.primaryCurrentToVoltage(amps, ct)))
                }
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * The caller decides whether the chip is selected, so the chip holds no state. When selected, it
 * takes a theme tint of the accent as its container and the accent as its label colour; otherwise
 * its label uses the secondary text colour.
 */
@Composable
private fun OcrChip(text: String, selected: Boolean, color: Color, onClick: () -> Unit) {
    val colors = Bts.colors
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(text, fontSize = 12.sp) },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = colors.tint(color), selectedLabelColor = color,
            labelColor = colors.textSecondary,
        ),
    )
}

/**
 * Stacks a centred label over an animated value; two of these sit side by side inside
 * BtsResultStrip.
 */
@Composable
private fun OcrValue(label: String, value: String, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = Bts.colors.textSecondary, fontSize = 11.sp)
        BtsAnimatedValue(value, color = color, fontSize = 15.sp)
    }
}

/**
 * Places the label on the left and the value on the right. weight(1f) gives the value all the
 * remaining width, so TextAlign.End pushes it to the edge, while the 12 dp spacer keeps a gap from
 * the label.
 */
@Composable
private fun OcrRow(label: String, value: String) {
    val colors = Bts.colors
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = colors.textSecondary, fontSize = 13.sp)
        Spacer(Modifier.width(12.dp))
        BtsAnimatedValue(value, color = colors.textPrimary, fontSize = 14.sp,
            modifier = Modifier.weight(1f), textAlign = TextAlign.End)
    }
}

/**
 * Draws one bulleted row per string, in list order, inside a section card titled and tinted by the
 * caller.
 */
@Composable
private fun OcrListCard(title: String, lines: List<String>, icon: ImageVector, color: Color) {
    val colors = Bts.colors
    BtsSectionCard(title = title, icon = icon, accent = color) {
        lines.forEach { line ->
            Row(Modifier.padding(vertical = 2.dp)) {
                Text("•", color = color, fontSize = 13.sp)
                Spacer(Modifier.width(6.dp))
                Text(line, color = colors.textPrimary, fontSize = 13.sp)
            }
        }
    }
}
