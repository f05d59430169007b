/*
 * Implements an AC power calculator screen that solves for real power or for line current in
 * single-phase or three-phase systems, with an RMS/peak converter and a collapsible formula card
 * below it. PowerScreen owns every input as remembered Compose state. The nine calculator settings
 * are read once from a private SharedPreferences file and written back whenever any of them
 * changes. On every recomposition, results are recomputed from the parsed text fields rather than
 * stored. Chip composables switch the enum selections, and the result boxes pass their numbers
 * through formatPower or formatCurrent, which pick the unit prefix by magnitude.
 */
package com.qualemex.relayapp.ui.power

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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.ElectricalServices
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Functions
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons
import kotlin.math.sqrt

/**
 * Builds the whole calculator. Each input field writes straight into its state variable. The
 * derived values between the state declarations and the Scaffold are recalculated on each
 * recomposition from the current text, so an edit in any field updates the result at once. A
 * result is shown only when every number it needs parses; nothing is shown for partial or invalid
 * input. onBack is only handed to the header.
 */
@Composable
fun PowerScreen(onBack: () -> Unit) {
    // Needed only to open the preferences file below.
    val context = LocalContext.current
    // Wrapped in remember so the preferences object is fetched once per composition of this
    // screen, not on every recomposition. All keys read and written in this screen live in this
    // one private file.
    val prefs = remember { context.getSharedPreferences("bts_power", Context.MODE_PRIVATE) }
    // Restores an enum from its stored name. It falls back to the default when the key is missing
    // or when the stored text matches no constant, for example after a constant is renamed. It is
    // called only inside remember initialisers, so the file is read on first composition and not
    // on later ones.
    fun <T : Enum<T>> readEnum(key: String, default: T, values: Array<T>): T =
        prefs.getString(key, null)?.let { s -> values.firstOrNull { it.name == s } } ?: default

    // Each selection starts from the saved value. Three-phase, line voltage, lagging,
    // solve-for-power and kW are the defaults for a first run.
    var phaseMode by remember { mutableStateOf(readEnum("phaseMode", PhaseMode.THREE_PHASE, PhaseMode.entries.toTypedArray())) }
    var voltageType by remember { mutableStateOf(readEnum("voltageType", VoltageType.LINE, VoltageType.entries.toTypedArray())) }
    var powerFactorType by remember { mutableStateOf(readEnum("pfType", PowerFactorType.LAGGING, PowerFactorType.entries.toTypedArray())) }
    var solveMode by remember { mutableStateOf(readEnum("solveMode", SolveMode.POWER, SolveMode.entries.toTypedArray())) }
    var powerUnit by remember { mutableStateOf(readEnum("powerUnit", PowerUnit.KW, PowerUnit.entries.toTypedArray())) }
    // The text fields keep the raw strings the user typed, not numbers, so a half-typed value such
    // as "4." survives a restart unchanged.
    var voltage by remember { mutableStateOf(prefs.getString("voltageInput", null) ?: "") }
    var current by remember { mutableStateOf(prefs.getString("currentInput", null) ?: "") }
    var powerValue by remember { mutableStateOf(prefs.getString("powerInput", null) ?: "") }
    // Power factor is the one field that defaults to a usable value, "1.0", so a new user gets a
    // result after entering only voltage and current.
    var powerFactor by remember { mutableStateOf(prefs.getString("pfInput", null) ?: "1.0") }

    // The keys list all nine persisted values. Any change cancels and restarts the effect, which
    // rewrites every key in one batch, and apply() saves without blocking the UI thread. The
    // effect also runs on first composition, writing back the values just loaded, including the
    // "1.0" default.
    LaunchedEffect(phaseMode, voltageType, powerFactorType, solveMode, powerUnit, voltage, current, powerValue, powerFactor) {
        prefs.edit()
            .putString("phaseMode", phaseMode.name)
            .putString("voltageType", voltageType.name)
            .putString("pfType", powerFactorType.name)
            .putString("solveMode", solveMode.name)
            .putString("powerUnit", powerUnit.name)
            .putString("voltageInput", voltage)
            .putString("currentInput", current)
            .putString("powerInput", powerValue)
            .putString("pfInput", powerFactor)
            .apply()
    }
    // The converter fields are not part of the persisted set above, so they start empty whenever
    // the screen enters composition again.
    var rmsValue by remember { mutableStateOf("") }
    var peakValue by remember { mutableStateOf("") }
    // True means the RMS field was edited most recently and false means the peak field was. The
    // flag decides which of the two calculated results is shown. It starts as true, so typing only
    // into RMS works without touching peak.
    var rmsPeakLastEdited by remember { mutableStateOf(true) }

    // A blank field or unparseable text becomes null. A null here suppresses the result instead of
    // raising an error.
    val parsedVoltage = voltage.toDoubleOrNull()
    val parsedCurrent = current.toDoubleOrNull()
    val parsedPowerFactor = powerFactor.toDoubleOrNull()
    // Accepted range is 0 < PF ≤ 1. For example, "0.9" gives 0.9, while "0", "1.2" or "" give
    // null.
    val validPowerFactor = parsedPowerFactor?.takeIf { it > 0.0 && it <= 1.0 }
    // Unlike validPowerFactor, this is true only for text that parses but falls outside the range.
    // An empty or non-numeric field therefore shows no red error, yet it still hides the result.
    val powerFactorOutOfRange = parsedPowerFactor != null && (parsedPowerFactor <= 0.0 || parsedPowerFactor > 1.0)

    // Three-phase phase (L-N) voltage is converted to line (L-L) voltage for the calculations
    val voltageForCalc = if (phaseMode == PhaseMode.THREE_PHASE && voltageType == VoltageType.PHASE) {
        // Worked example: 240 V L-N × √3 ≈ 415.7 V L-L. Single-phase never takes this branch, even
        // if PHASE is still selected from an earlier three-phase session.
        parsedVoltage?.times(sqrt(3.0))
    } else {
        parsedVoltage
    }

    val rmsVal = rmsValue.toDoubleOrNull()
    val peakVal = peakValue.toDoubleOrNull()

    // Both conversions are computed on every pass. The flag decides which one is drawn. For
    // example, RMS 230 × √2 ≈ 325.27 and peak 325 / √2 ≈ 229.81.
    val calculatedPeak = rmsVal?.let { it * sqrt(2.0) }
    val calculatedRms = peakVal?.let { it / sqrt(2.0) }

    // Accent colours are resolved against the current theme colours once per recomposition and
    // reused by every card below.
    val colors = Bts.colors
    val blue = BtsAccents.blue.on(colors)
    val green = BtsAccents.green.on(colors)
    val orange = BtsAccents.orange.on(colors)
    val violet = BtsAccents.violet.on(colors)
    val cyan = BtsAccents.cyan.on(colors)

    // paddingValues is applied before verticalScroll so the scrolling area starts below the
    // header. The 16 dp padding comes after the scroll, so it scrolls with the content.
    Scaffold(
        topBar = {
            ScreenHeader("Power Calculator", "AC Power Calculations • 50Hz", BtsIcons.power, BtsAccents.yellow, onBack)
        },
        containerColor = colors.background
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The phase choice feeds three things: voltageForCalc, the power and current formulas,
            // and which formula set FormulasCard shows.
            BtsSectionCard("System Type", Icons.Default.ElectricalServices, blue) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ModeChip("Single Phase", phaseMode == PhaseMode.SINGLE_PHASE, blue, Modifier.weight(1f)) { phaseMode = PhaseMode.SINGLE_PHASE }
                    ModeChip("Three Phase", phaseMode == PhaseMode.THREE_PHASE, blue, Modifier.weight(1f)) { phaseMode = PhaseMode.THREE_PHASE }
                }
                // The L-L/L-N chips are hidden in single-phase mode, but voltageType keeps its
                // value and is restored when three-phase is picked again.
                if (phaseMode == PhaseMode.THREE_PHASE) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text("Voltage Type", color = colors.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(bottom = 8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        SmallChip("Line (L-L)", voltageType == VoltageType.LINE, violet) { voltageType = VoltageType.LINE }
                        SmallChip("Phase (L-N)", voltageType == VoltageType.PHASE, violet) { voltageType = VoltageType.PHASE }
                    }
                }
            }

            BtsSectionCard("Power Calculator", Icons.Default.Calculate, green) {
                Text("Calculate:", color = colors.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(bottom = 8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Switching the solve mode only swaps which input is shown below. The hidden
                    // field keeps its text and stays persisted.
                    SmallChip("Power (P)", solveMode == SolveMode.POWER, green) { solveMode = SolveMode.POWER }
                    SmallChip("Current (I)", solveMode == SolveMode.CURRENT, green) { solveMode = SolveMode.CURRENT }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // In single-phase mode the label always shows the line name, matching the
                // calculation, which ignores voltageType there.
                Text(
                    "Voltage (${if (phaseMode == PhaseMode.THREE_PHASE) voltageType.displayName else VoltageType.LINE.displayName})",
                    color = colors.textSecondary,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(bottom = 4.dp)
                )
                OutlinedTextField(
                    value = voltage,
                    onValueChange = { voltage = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("e.g. 415", color = colors.textMuted) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = colors.textPrimary, unfocusedTextColor = colors.textPrimary,
                        focusedBorderColor = violet, unfocusedBorderColor = colors.border,
                        focusedTrailingIconColor = colors.textPrimary, unfocusedTrailingIconColor = colors.textPrimary
                    ),
                    trailingIcon = { Text("V", color = colors.textPrimary, fontWeight = FontWeight.Bold) }
                )

                Spacer(modifier = Modifier.height(12.dp))

                // Power mode asks for current. Current mode asks for power and a unit instead.
                if (solveMode == SolveMode.POWER) {
                    Text("Current (A)", color = colors.textSecondary, fontSize = 14.sp, modifier = Modifier.padding(bottom = 4.dp))
                    OutlinedTextField(
                        value = current,
                        onValueChange = { current = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("e.g. 17.7", color = colors.textMuted) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = colors.textPrimary, unfocusedTextColor = colors.textPrimary,
                            focusedBorderColor = orange, unfocusedBorderColor = colors.border,
                            focusedTrailingIconColor = colors.textPrimary, unfocusedTrailingIconColor = colors.textPrimary
                        ),
                        trailingIcon = { Text("A", color = colors.textPrimary, fontWeight = FontWeight.Bold) }
                    )
                } else {
                    // The chosen unit scales the entered number before the current is computed,
                    // and its display name is shown as the field's trailing label.
                    Text("Power Unit", color = colors.textSecondary, fontSize = 14.sp, modifier = Modifier.padding(bottom = 8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        SmallChip("W", powerUnit == PowerUnit.W, cyan) { powerUnit = PowerUnit.W }
                        SmallChip("kW", powerUnit == PowerUnit.KW, cyan) { powerUnit = PowerUnit.KW }
                        SmallChip("MVA", powerUnit == PowerUnit.MVA, cyan) { powerUnit = PowerUnit.MVA }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = powerValue,
                        onValueChange = { powerValue = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("e.g. 10", color = colors.textMuted) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = colors.textPrimary, unfocusedTextColor = colors.textPrimary,
                            focusedBorderColor = cyan, unfocusedBorderColor = colors.border,
                            focusedTrailingIconColor = colors.textPrimary, unfocusedTrailingIconColor = colors.textPrimary
                        ),
                        trailingIcon = { Text(powerUnit.displayName, color = colors.textPrimary, fontWeight = FontWeight.Bold) }
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))

                Text("Power Factor", color = colors.textSecondary, fontSize = 14.sp, modifier = Modifier.padding(bottom = 8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    SmallChip("Lagging", powerFactorType == PowerFactorType.LAGGING, green) { powerFactorType = PowerFactorType.LAGGING }
                    SmallChip("Leading", powerFactorType == PowerFactorType.LEADING, orange) { powerFactorType = PowerFactorType.LEADING }
                }
                Spacer(modifier = Modifier.height(8.dp))
                // isError, the supporting text and the red border are all driven by
                // powerFactorOutOfRange. A blank field shows none of them.
                OutlinedTextField(
                    value = powerFactor,
                    onValueChange = { powerFactor = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("e.g. 0.957", color = colors.textMuted) },
                    singleLine = true,
                    isError = powerFactorOutOfRange,
                    supportingText = if (powerFactorOutOfRange) {
                        { Text("Power factor must be between 0 and 1 (exclusive 0→1 inclusive)", color = BtsAccents.red.on(colors), fontSize = 11.sp) }
                    } else null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = colors.textPrimary, unfocusedTextColor = colors.textPrimary,
                        focusedBorderColor = if (powerFactorOutOfRange) BtsAccents.red.on(colors) else green,
                        unfocusedBorderColor = if (powerFactorOutOfRange) BtsAccents.red.on(colors) else colors.border,
                        focusedTrailingIconColor = colors.textPrimary, unfocusedTrailingIconColor = colors.textPrimary
                    )
                )

                Spacer(modifier = Modifier.height(12.dp))

                // The outer check only hides the result area while the voltage field is blank. The
                // inner conditions still require voltageForCalc to parse, so text such as "abc"
                // also shows nothing.
                if (voltage.isNotBlank()) {
                    // Power mode needs a parsed current and a PF inside the range. Worked example:
                    // three-phase, 415 V, 17.7 A, PF 1.0 gives √3 × 415 × 17.7 ≈ 12,723 W.
                    if (solveMode == SolveMode.POWER && validPowerFactor != null && parsedCurrent != null && voltageForCalc != null) {
                        val power = if (phaseMode == PhaseMode.SINGLE_PHASE) {
                            voltageForCalc * parsedCurrent * validPowerFactor
                        } else {
                            sqrt(3.0) * voltageForCalc * parsedCurrent * validPowerFactor
                        }
                        // The value is passed in watts. formatPower rescales it, so the 12,723 W
                        // example is shown as "12.72 kW".
                        PowerResultDisplay("Power", power, "W", green)
                    } else if (solveMode == SolveMode.CURRENT && validPowerFactor != null && powerValue.toDoubleOrNull() != null && voltageForCalc != null) {
                        // Text that does not parse hides the result, as a blank field does.
                        val pVal = powerValue.toDouble()
                        // The power is normalised to the base unit before dividing. MVA is
                        // multiplied by 1,000,000; it is apparent power (VA), so no PF divides it.
                        val pWatts = when (powerUnit) {
                            // Worked example: 10 kW becomes 10,000 W. At three-phase 415 V and PF
                            // 1.0, the current is 10,000 / (√3 × 415) ≈ 13.91 A.
                            PowerUnit.KW -> pVal * 1000
                            PowerUnit.W -> pVal
                            PowerUnit.MVA -> pVal * 1000000
                        }
                        // Worked example: 1 MVA at three-phase 415 V gives 1,000,000 / (√3 × 415)
                        // ≈ 1,391 A, shown as "1.391 kA", whatever the PF field holds, as long as
                        // it is in range.
                        val pfDivisor = if (powerUnit == PowerUnit.MVA) 1.0 else validPowerFactor
                        // Inside this block, current is the computed amperes and shadows the
                        // current-input text state of the same name.
                        val current = if (phaseMode == PhaseMode.SINGLE_PHASE) {
                            pWatts / (voltageForCalc * pfDivisor)
                        } else {
                            pWatts / (sqrt(3.0) * voltageForCalc * pfDivisor)
                        }
                        CurrentResultDisplay("Current", current, orange)
                    }
                }
            }

            // Neither field is overwritten by the conversion. The calculated counterpart appears
            // in the result row below, so the user's text stays as typed.
            BtsSectionCard("RMS ↔ Peak Converter", Icons.Default.SwapVert, cyan) {
                Text("Enter one value, the other will auto-calculate", color = colors.textSecondary, fontSize = 11.sp, modifier = Modifier.padding(bottom = 12.dp))

                Text("RMS Value", color = colors.textSecondary, fontSize = 14.sp, modifier = Modifier.padding(bottom = 4.dp))
                // Marking RMS as last edited switches the result row to the calculated peak.
                OutlinedTextField(
                    value = rmsValue,
                    onValueChange = {
                        rmsValue = it
                        rmsPeakLastEdited = true
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("e.g. 230", color = colors.textMuted) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = colors.textPrimary, unfocusedTextColor = colors.textPrimary,
                        focusedBorderColor = cyan, unfocusedBorderColor = colors.border,
                        focusedTrailingIconColor = colors.textPrimary, unfocusedTrailingIconColor = colors.textPrimary
                    ),
                    trailingIcon = { Text("RMS", color = colors.textMuted) }
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text("Peak Value", color = colors.textSecondary, fontSize = 14.sp, modifier = Modifier.padding(bottom = 4.dp))
                // Marking peak as last edited switches the result row to the calculated RMS, even
                // if the RMS field still holds older text.
                OutlinedTextField(
                    value = peakValue,
                    onValueChange = {
                        peakValue = it
                        rmsPeakLastEdited = false
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("e.g. 325", color = colors.textMuted) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = colors.textPrimary, unfocusedTextColor = colors.textPrimary,
                        focusedBorderColor = cyan, unfocusedBorderColor = colors.border,
                        focusedTrailingIconColor = colors.textPrimary, unfocusedTrailingIconColor = colors.textPrimary
                    ),
                    trailingIcon = { Text("Peak", color = colors.textMuted) }
                )

                Spacer(modifier = Modifier.height(12.dp))

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // At most one of the two columns is drawn, because the flag selects exactly
                    // one direction. If that direction's input does not parse, the row stays
                    // empty.
                    if (calculatedPeak != null && rmsPeakLastEdited) {
                        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("Peak (calculated)", color = colors.textSecondary, fontSize = 12.sp)
                            BtsAnimatedValue(
                                "%.2f".format(calculatedPeak),
                                cyan, 26.sp,
                                modifier = Modifier.padding(top = 4.dp)
                            )
                            Text("Peak = RMS × √2", color = colors.textMuted, fontSize = 10.sp)
                        }
                    }
                    if (calculatedRms != null && !rmsPeakLastEdited) {
                        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("RMS (calculated)", color = colors.textSecondary, fontSize = 12.sp)
                            BtsAnimatedValue(
                                "%.2f".format(calculatedRms),
                                cyan, 26.sp,
                                modifier = Modifier.padding(top = 4.dp)
                            )
                            Text("RMS = Peak / √2", color = colors.textMuted, fontSize = 10.sp)
                        }
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))
                // This hint line is fixed text shown whatever has been entered.
                Text("RMS = Peak / √2 (0.707)  •  Peak = RMS × √2 (1.414)", color = colors.textMuted, fontSize = 10.sp)
            }

            // The phase mode is passed down so the formula list matches the current system type.
            FormulasCard(phaseMode, violet)

            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Shows a tappable header that expands and collapses a read-only list of formulas and unit
 * conversions. The expanded flag is local remembered state. It starts collapsed and is not
 * persisted, so it resets when the card leaves composition.
 */
@Composable
private fun FormulasCard(phaseMode: PhaseMode, accent: androidx.compose.ui.graphics.Color) {
    val colors = Bts.colors
    var expanded by remember { mutableStateOf(false) }

    BtsSectionCard("Formulas Reference", Icons.Default.Functions, accent) {
        // The whole surface is clickable, so a tap anywhere on the header row toggles expanded.
        // The text and arrow icon below switch with the same flag.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded },
            shape = RoundedCornerShape(10.dp),
            color = colors.cardAlt
        ) {
            Row(
                modifier = Modifier.padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    if (expanded) "Here are the formulas:" else "Tap to view formulas",
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.weight(1f)
                )
                Icon(
                    if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                    contentDescription = if (expanded) "Collapse" else "Expand",
                    tint = colors.textPrimary
                )
            }
        }

        // Expanding grows the height and fades in together, and collapsing reverses both, so the
        // card below slides rather than jumps.
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            Column(modifier = Modifier.padding(top = 12.dp)) {
                Text("P = Power (W)", color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Text("S = Apparent Power (VA)", color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Text("VA = P + jQ (complex plane)", color = colors.textMuted, fontSize = 11.sp, modifier = Modifier.padding(start = 12.dp))
                Text("Q = Reactive Power (VAR)", color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Text("PF = Power Factor", color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Spacer(modifier = Modifier.height(12.dp))

                // The formula set is chosen by phaseMode alone. Voltage type has no effect here.
                if (phaseMode == PhaseMode.SINGLE_PHASE) {
                    Text("RMS Voltage:", color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(4.dp))
                    FormulaItem("P =", "V × I × PF", "Watt")
                    FormulaItem("S =", "P + jQ", "")
                    FormulaItem("S =", "V × I", "(VA)")
                    FormulaItem("I =", "P / (V × PF)", "Amps (A)")
                } else {
                    Text("Phase Voltage:", color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(4.dp))
                    FormulaItem("P =", "√3 × Vline × I × PF", "Watt")
                    FormulaItem("S =", "P + jQ", "")
                    FormulaItem("S =", "P / PF", "(VA)")
                    FormulaItem("I =", "S / (√3 × Vline)", "Amps (A)")
                }
                Spacer(modifier = Modifier.height(12.dp))
                Text("Conversions:", color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(4.dp))
                FormulaItem("1 kW =", "1,000 W", "")
                FormulaItem("1 MW =", "1,000 kW", "")
                FormulaItem("1 MVA =", "1,000,000 VA", "")
            }
        }
    }
}

/**
 * Draws one formula row with the label at the left edge and the value at the right edge. A
 * non-empty unit is appended in parentheses in muted text; for example, value "V × I × PF" with
 * unit "Watt" reads "V × I × PF (Watt)". An empty unit adds nothing.
 */
@Composable
fun FormulaItem(label: String, value: String, unit: String) {
    val colors = Bts.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, color = colors.textSecondary, fontSize = 12.sp)
        Row(verticalAlignment = Alignment.Top) {
            Text(value, color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            if (unit.isNotEmpty()) {
                Text(" ($unit)", color = colors.textMuted, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Draws a tinted result box for a current in amperes. The number goes through formatCurrent, which
 * picks A or kA and the decimal places from the magnitude. The call site in this file passes no
 * modifier, so the box keeps its content width.
 */
@Composable
private fun CurrentResultDisplay(label: String, value: Double, accent: androidx.compose.ui.graphics.Color, modifier: Modifier = Modifier) {
    val colors = Bts.colors
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(colors.tint(accent))
            .padding(horizontal = 4.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(label, color = colors.textSecondary, fontSize = 11.sp)
        Spacer(modifier = Modifier.height(4.dp))
        BtsAnimatedValue(
            formatCurrent(value),
            accent,
            15.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Draws a tinted result box for a power value with the same layout as the current box. The number
 * and base unit go through formatPower, which scales to the k or M prefix. For example, 2,070 with
 * "W" is shown as "2.07 kW".
 */
@Composable
private fun PowerResultDisplay(label: String, value: Double, unit: String, accent: androidx.compose.ui.graphics.Color, modifier: Modifier = Modifier) {
    val colors = Bts.colors
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(colors.tint(accent))
            .padding(horizontal = 4.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(label, color = colors.textSecondary, fontSize = 11.sp)
        Spacer(modifier = Modifier.height(4.dp))
        BtsAnimatedValue(
            formatPower(value, unit),
            accent,
            15.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Draws a large selectable chip for the phase choice. Background and text colour animate between
 * the selected and unselected palettes, and a 1.5 dp accent border is added only when selected.
 * Clipping comes before clickable so the press ripple stays inside the rounded shape. The caller
 * supplies the weight that splits the row evenly.
 */
@Composable
private fun ModeChip(label: String, selected: Boolean, accent: androidx.compose.ui.graphics.Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val colors = Bts.colors
    val bg by animateColorAsState(if (selected) colors.tint(accent) else colors.cardAlt, label = "modeChipBg")
    val textColor by animateColorAsState(if (selected) accent else colors.textSecondary, label = "modeChipText")
    Surface(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .then(if (selected) Modifier.border(1.5.dp, accent, RoundedCornerShape(8.dp)) else Modifier)
            .clickable { onClick() },
        shape = RoundedCornerShape(8.dp),
        color = bg
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            textAlign = TextAlign.Center,
            color = textColor,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
        )
    }
}

/**
 * Draws a compact selectable chip with the same colour animation as ModeChip but with no border,
 * smaller text and no modifier parameter. Its width follows its label. It is used for voltage
 * type, solve mode, power unit and power factor type.
 */
@Composable
private fun SmallChip(label: String, selected: Boolean, accent: androidx.compose.ui.graphics.Color, onClick: () -> Unit) {
    val colors = Bts.colors
    val bg by animateColorAsState(if (selected) colors.tint(accent) else colors.cardAlt, label = "smallChipBg")
    val textColor by animateColorAsState(if (selected) accent else colors.textMuted, label = "smallChipText")
    Surface(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .clickable { onClick() },
        shape = RoundedCornerShape(4.dp),
        color = bg
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = textColor,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
        )
    }
}

/**
 * Scales a value to the base unit or its k or M prefix. Thresholds are compared on the absolute
 * value and the sign is added back afterwards. For example, 0.5 gives "0.500 W", 999 gives "999.00
 * W", -1,500 gives "-1.50 kW" and 2,500,000 gives "2.50 MW". A unit other than W, VA or VAR gets
 * "k" and "M" prefixed to it. String.format uses the default locale, so the decimal separator can
 * be a comma.
 */
private fun formatPower(watts: Double, unit: String = "W"): String {
    val absWatts = kotlin.math.abs(watts)
    val sign = if (watts < 0) "-" else ""
    val units = when (unit) {
        "W" -> listOf("W", "kW", "MW")
        "VA" -> listOf("VA", "kVA", "MVA")
        "VAR" -> listOf("VAR", "kVAR", "MVAR")
        else -> listOf(unit, "k$unit", "M$unit")
    }
    return when {
        absWatts < 1.0 -> "$sign${String.format("%.3f", absWatts)} ${units[0]}"
        absWatts < 1000 -> "$sign${String.format("%.2f", absWatts)} ${units[0]}"
        absWatts < 1_000_000 -> "$sign${String.format("%.2f", absWatts / 1000)} ${units[1]}"
        else -> "$sign${String.format("%.2f", absWatts / 1_000_000)} ${units[2]}"
    }
}

/**
 * The unit is chosen from the absolute value, but the signed amps are formatted, so a negative
 * current keeps its minus sign. For example, 0.5 gives "0.500 A", 13.91 gives "13.91 A" and 1,500
 * gives "1.500 kA".
 */
private fun formatCurrent(amps: Double): String {
    val absAmps = kotlin.math.abs(amps)
    return when {
        absAmps < 1.0 -> "${String.format("%.3f", amps)} A"
        absAmps < 1000 -> "${String.format("%.2f", amps)} A"
        else -> "${String.format("%.3f", amps / 1000)} kA"
    }
}

/**
 * Picks V or kV and the decimal places by comparing the value itself with 1 and 1,000. For
 * example, 0.5 gives "0.500 V", 415 gives "415.0 V" and 11,000 gives "11.00 kV".
 */
fun formatVoltage(volts: Double): String {
    return when {
        volts < 1.0 -> "${String.format("%.3f", volts)} V"
        volts < 1000 -> "${String.format("%.1f", volts)} V"
        else -> "${String.format("%.2f", volts / 1000)} kV"
    }
}
