/*
 * Builds a transformer calculator screen that keeps every input as raw text in remembered state,
 * restores it from SharedPreferences on entry and writes it all back whenever it changes. On each
 * recomposition the text is parsed to numbers, power is normalised to kVA, and the first complete
 * input combination picks one of three TransformerLogic calculations. The result feeds
 * ResultsCard; when no combination is complete, a hint card explains what is missing. The child
 * composables hold no input state of their own: they receive current values plus callbacks that
 * write back into TransformerScreen's state. A second tab swaps the calculator for
 * VectorGroupContent.
 */
package com.qualemex.relayapp.ui.transformer

import android.content.Context
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.calculations.TransformerLogic
import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.components.BtsResultStrip
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.components.ResultRow
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons

/**
 * SharedPreferences file name; each key read below must be spelled the same in the save block, or
 * a value is saved under one name and restored from another.
 */
private const val PREFS = "bts_transformer"

@Composable
fun TransformerScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Wrapped in remember so the preferences object is looked up once per composition of this
    // screen rather than on every recomposition; MODE_PRIVATE keeps the file to this app.
    val prefs = remember { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }

    // Input persistence
    var selectedTab by remember { mutableIntStateOf(prefs.getInt("selectedTab", 0)) }
    // Initial values are read from prefs only when the state is first created. The `?: ""` is
    // needed because getString is typed nullable in Kotlin even with a default; a blank field
    // parses to null below, so a first launch shows no result.
    var powerInput by remember { mutableStateOf(prefs.getString("powerInput", "") ?: "") }
    // The unit only changes how powerInput is read; toggling it never rewrites the text.
    var powerUnitMVA by remember { mutableStateOf(prefs.getBoolean("powerUnitMVA", false)) }  // false=kVA, true=MVA
    var primaryVoltageInput by remember { mutableStateOf(prefs.getString("primaryVoltageInput", "") ?: "") }
    var secondaryVoltageInput by remember { mutableStateOf(prefs.getString("secondaryVoltageInput", "") ?: "") }
    var primaryCurrentInput by remember { mutableStateOf(prefs.getString("primaryCurrentInput", "") ?: "") }
    var secondaryCurrentInput by remember { mutableStateOf(prefs.getString("secondaryCurrentInput", "") ?: "") }
    // Defaults to three-phase when nothing has been saved yet.
    var threePhase by remember { mutableStateOf(prefs.getBoolean("threePhase", true)) }

    // Keyed on all eight inputs, so any single edit restarts the effect and rewrites every key in
    // one editor; apply() commits asynchronously. It also runs once on first composition,
    // re-saving the values just loaded.
    LaunchedEffect(powerInput, powerUnitMVA, primaryVoltageInput, secondaryVoltageInput,
        primaryCurrentInput, secondaryCurrentInput, threePhase, selectedTab) {
        prefs.edit()
            .putString("powerInput", powerInput)
            .putBoolean("powerUnitMVA", powerUnitMVA)
            .putString("primaryVoltageInput", primaryVoltageInput)
            .putString("secondaryVoltageInput", secondaryVoltageInput)
            .putString("primaryCurrentInput", primaryCurrentInput)
            .putString("secondaryCurrentInput", secondaryCurrentInput)
            .putBoolean("threePhase", threePhase)
            .putInt("selectedTab", selectedTab)
            .apply()
    }

    val powerValue = powerInput.toDoubleOrNull()
    // Normalises power to kVA, e.g. "2.5" with MVA selected gives 2500.0, with kVA selected 2.5.
    val powerKVA = powerValue?.let { if (powerUnitMVA) it * 1000 else it }
    val primKV = primaryVoltageInput.toDoubleOrNull()
    val secKV = secondaryVoltageInput.toDoubleOrNull()
    val primI = primaryCurrentInput.toDoubleOrNull()
    val secI = secondaryCurrentInput.toDoubleOrNull()

    // Priority: (kVA + prim V + sec V) > (prim V + sec V + prim I) > (prim V + sec V + sec I)
    val result = remember(powerKVA, primKV, secKV, primI, secI, threePhase) {
        // Recomputes only when a parsed number or the phase changes, so typing "10" then "10."
        // (both 10.0) does not rerun the calculation. The when takes the first true branch: with
        // power, both voltages and a current all filled, the power branch wins and the current is
        // ignored.
        when {
            powerKVA != null && primKV != null && secKV != null ->
                TransformerLogic.calculateFromPowerAndVoltages(powerKVA, primKV, secKV, threePhase)
            // Reached only when power is missing or invalid; if both currents are entered, the
            // primary current is used and the secondary one is ignored.
            primKV != null && secKV != null && primI != null ->
                TransformerLogic.calculateFromVoltagesAndPrimaryCurrent(primKV, secKV, primI, threePhase)
            primKV != null && secKV != null && secI != null ->
                TransformerLogic.calculateFromVoltagesAndSecondaryCurrent(primKV, secKV, secI, threePhase)
            else -> null
        }
    }

    val colors = Bts.colors
    // Green drives the calculator inputs and the tab indicator, while violet marks only the
    // quick-load sizes section.
    val accent = BtsAccents.green.on(colors)
    val quickLoadAccent = BtsAccents.violet.on(colors)

    Scaffold(
        topBar = {
            ScreenHeader(
                title = "Transformer Calculator",
                subtitle = if (selectedTab == 0) "Enter known values to calculate the rest"
                           else "Vector group verification test reference",
                icon = BtsIcons.transformer,
                accent = BtsAccents.green,
                onBack = onBack
            )
        },
        containerColor = colors.background
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
        ) {
            // Tab row
            TabRow(
                selectedTabIndex = selectedTab,
                containerColor = colors.card,
                contentColor = colors.textPrimary,
                indicator = { tabPositions ->
                    TabRowDefaults.SecondaryIndicator(
                        Modifier.tabIndicatorOffset(tabPositions[selectedTab]),
                        color = accent
                    )
                },
                tabs = {
                    listOf("Calculator", "Vector Group").forEachIndexed { idx, title ->
                        val selected = selectedTab == idx
                        // Clicking a tab sets selectedTab, which switches the content below and,
                        // as a key of the save effect, persists the choice. The indicator indexes
                        // tabPositions with selectedTab, so the stored value must stay 0 or 1.
                        Tab(
                            selected = selected,
                            onClick = { selectedTab = idx },
                            text = {
                                Text(
                                    title,
                                    color = if (selected) accent else colors.textSecondary,
                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                    fontSize = 14.sp
                                )
                            }
                        )
                    }
                }
            )

            // Only indices 0 and 1 have content; any other value leaves the area below the tabs
            // empty.
            when (selectedTab) {
                0 -> {
                    // Flipping the phase changes a key of the result's remember, so the results
                    // recompute at once.
                    PhaseSelector(
                        threePhase = threePhase,
                        onChange = { threePhase = it }
                    )

                    // Inputs card — green accent section header
                    BtsSectionCard(
                        title = "Input Values",
                        icon = Icons.Default.Tune,
                        accent = accent,
                        modifier = Modifier.padding(16.dp)
                    ) {
                        // Power value and unit toggle share one row; both callbacks write straight
                        // into the screen state.
                        PowerInputRow(
                            value = powerInput,
                            onChange = { powerInput = it },
                            powerUnitMVA = powerUnitMVA,
                            onUnitChange = { powerUnitMVA = it }
                        )

                        Spacer(Modifier.height(12.dp))

                        // Voltages are entered as line-to-line kV; the side box only labels the
                        // unit and does no conversion.
                        InputRow(
                            label = "Primary Voltage (LL):",
                            value = primaryVoltageInput,
                            onChange = { primaryVoltageInput = it },
                            unit = "kV",
                            placeholder = "e.g. 33",
                            accent = accent
                        )

                        Spacer(Modifier.height(8.dp))

                        InputRow(
                            label = "Secondary Voltage (LL):",
                            value = secondaryVoltageInput,
                            onChange = { secondaryVoltageInput = it },
                            unit = "kV",
                            placeholder = "e.g. 11",
                            accent = accent
                        )

                        Spacer(Modifier.height(16.dp))

                        // Divider above the OR label
                        HorizontalDivider(thickness = 0.5.dp, color = colors.border)

                        // Purely informational; the fallback order between power and currents is
                        // decided by the when block above.
                        Text(
                            text = "OR enter known currents (at least one required)",
                            color = colors.textMuted,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
                        )

                        Spacer(Modifier.height(8.dp))

                        // Used only when power is absent; see the branch order in the result
                        // calculation.
                        InputRow(
                            label = "Primary Current:",
                            value = primaryCurrentInput,
                            onChange = { primaryCurrentInput = it },
                            unit = "A",
                            placeholder = "e.g. 100",
                            accent = accent
                        )

                        Spacer(Modifier.height(8.dp))

                        InputRow(
                            label = "Secondary Current:",
                            value = secondaryCurrentInput,
                            onChange = { secondaryCurrentInput = it },
                            unit = "A",
                            placeholder = "e.g. 500",
                            accent = accent
                        )
                    }

                    // Results ----------------------------------------------------------------
                    if (result != null) {
                        // Shown only when one of the three branches matched.
                        ResultsCard(result = result)
                        // Note when entered currents were ignored in favour of power + voltages
                        val usedKVAMode = powerKVA != null && primKV != null && secKV != null
                        // Together with usedKVAMode, this repeats the first branch condition and
                        // must stay in step with it. Example: 10 MVA, 33 kV, 11 kV and primary
                        // current 200 A gives a power-based result plus this note.
                        val hasCurrentInputs = primI != null || secI != null
                        if (usedKVAMode && hasCurrentInputs) {
                            Text(
                                text = "Calculated from power + voltages — entered currents not used",
                                color = colors.textMuted,
                                fontSize = 11.sp,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
                            )
                        }
                    } else {
                        // Hint card when inputs are partial
                        Card(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                            shape = RoundedCornerShape(18.dp),
                            colors = CardDefaults.cardColors(containerColor = colors.card),
                            border = androidx.compose.foundation.BorderStroke(1.dp, colors.border)
                        ) {
                            // Result is null here. If both voltages are present, power and both
                            // currents must all be missing, so the second message is the only
                            // remaining case.
                            val hint = when {
                                primKV == null || secKV == null ->
                                    "Enter at least two of: power + voltages, voltages + current"
                                else -> "Enter at least one current value (primary or secondary)"
                            }
                            Text(
                                text = hint,
                                color = colors.textMuted,
                                fontSize = 13.sp,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth().padding(24.dp)
                            )
                        }
                    }

                    // Quick reference — quick-load buttons (violet section header)
                    CommonSizesSection(
                        accent = quickLoadAccent,
                        onSizeSelected = { mva ->
                            powerInput = mva.toString()
                            powerUnitMVA = true    // common sizes shown in MVA
                        }
                    )

                    // Bottom spacing so the last card clears the end of the scroll area.
                    Spacer(Modifier.height(24.dp))
                }

                // Input state lives above this when, so switching to tab 1 and back keeps every
                // entered value.
                1 -> VectorGroupContent()
            }
        }
    }
}

/**
 * Draws two chips from fixed pairs of value and label. Clicking a chip reports its value, even
 * when it is already selected; setting state to an equal value causes no change.
 */
@Composable
private fun PhaseSelector(threePhase: Boolean, onChange: (Boolean) -> Unit) {
    val colors = Bts.colors
    val blue = BtsAccents.blue.on(colors)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        listOf(true to "3-Phase", false to "1-Phase").forEach { (value, label) ->
            val selected = threePhase == value
            // animateColorAsState is called inside the loop, but the list is fixed, so each chip
            // keeps its own animation state between recompositions. The label only names the
            // animation for tooling.
            val bg by animateColorAsState(
                if (selected) colors.tint(blue) else colors.cardAlt, label = "phaseChipBg"
            )
            val fg by animateColorAsState(
                if (selected) blue else colors.textSecondary, label = "phaseChipText"
            )
            // clip comes before clickable so the press ripple stays inside the rounded shape; the
            // border is drawn only on the selected chip.
            Surface(
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .clip(RoundedCornerShape(8.dp))
                    // 1.5dp border emphasis on the selected phase-toggle segment
                    .then(
                        if (selected) Modifier.border(1.5.dp, blue, RoundedCornerShape(8.dp))
                        else Modifier
                    )
                    .clickable { onChange(value) },
                shape = RoundedCornerShape(8.dp),
                color = bg
            ) {
                Text(
                    text = label,
                    color = fg,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)
                )
            }
        }
    }
}

/**
 * The text filter accepts digits with at most one dot, e.g. "12.5", "12." and ".5" pass, while
 * "1.2.3", "-5" and "1e3" are dropped, so the field keeps its previous text. The unit segments
 * only report a Boolean; conversion happens in TransformerScreen.
 */
@Composable
private fun PowerInputRow(
    value: String,
    onChange: (String) -> Unit,
    powerUnitMVA: Boolean,
    onUnitChange: (Boolean) -> Unit
) {
    val colors = Bts.colors
    val accent = BtsAccents.green.on(colors)
    Column {
        Text("Power Rating", color = colors.textSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = value,
                onValueChange = { if (it.isEmpty() || it.matches(Regex("^\\d*\\.?\\d*$"))) onChange(it) },
                singleLine = true,
                placeholder = { Text("e.g. 10", color = colors.textMuted) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = colors.textPrimary,
                    unfocusedTextColor = colors.textPrimary,
                    focusedBorderColor = accent,
                    unfocusedBorderColor = colors.border,
                    cursorColor = accent
                )
            )
            Spacer(Modifier.width(8.dp))
            // kVA / MVA unit toggle
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(colors.cardAlt)
                    .border(1.dp, colors.border, RoundedCornerShape(8.dp))
            ) {
                // Selecting MVA leaves the number as typed, so "10" becomes 10000 kVA for the
                // calculation.
                listOf(false to "kVA", true to "MVA").forEach { (isMVA, label) ->
                    val selected = powerUnitMVA == isMVA
                    val bg by animateColorAsState(
                        if (selected) colors.tint(accent) else Color.Transparent, label = "unitSegBg"
                    )
                    val fg by animateColorAsState(
                        if (selected) accent else colors.textSecondary, label = "unitSegText"
                    )
                    // clickable is applied before background and padding, so the whole padded
                    // segment is the tap target.
                    Box(
                        modifier = Modifier
                            .clickable { onUnitChange(isMVA) }
                            .background(bg)
                            .padding(horizontal = 12.dp, vertical = 12.dp)
                    ) {
                        Text(
                            label,
                            color = fg,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                            fontSize = 14.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * Uses the same decimal filter as the power field, so voltages and currents never hold signs or
 * exponents. The unit is a fixed label, not a toggle, so callers must pass values in the unit they
 * show.
 */
@Composable
private fun InputRow(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    unit: String,
    placeholder: String,
    accent: Color
) {
    val colors = Bts.colors
    Column {
        Text(label, color = colors.textSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = value,
                onValueChange = { if (it.isEmpty() || it.matches(Regex("^\\d*\\.?\\d*$"))) onChange(it) },
                singleLine = true,
                placeholder = { Text(placeholder, color = colors.textMuted) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = colors.textPrimary,
                    unfocusedTextColor = colors.textPrimary,
                    focusedBorderColor = accent,
                    unfocusedBorderColor = colors.border,
                    cursorColor = accent
                )
            )
            Spacer(Modifier.width(8.dp))
            // The fixed 50dp width leaves the weighted text field the same remaining width on
            // every row, so the input fields line up.
            Box(
                modifier = Modifier
                    .width(50.dp)
                    .background(colors.cardAlt, RoundedCornerShape(8.dp))
                    .border(1.dp, colors.border, RoundedCornerShape(8.dp))
                    .padding(vertical = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(unit, color = colors.textSecondary, fontSize = 14.sp)
            }
        }
    }
}

/**
 * Only displays fields of TransformerResult and does no calculation. Power switches to MVA at 1.0
 * MVA and above with two decimals, and otherwise shows kVA with one decimal. For example, 0.5 MVA
 * shows "500.0 kVA" and 2.5 MVA shows "2.50 MVA". The hero strip and the Power row repeat this
 * rule and must change together.
 */
@Composable
private fun ResultsCard(result: TransformerLogic.TransformerResult) {
    val colors = Bts.colors
    val blue = BtsAccents.blue.on(colors)
    val green = BtsAccents.green.on(colors)
    val orange = BtsAccents.orange.on(colors)
    // Results — orange section header
    BtsSectionCard(
        title = "Results",
        icon = Icons.Default.Calculate,
        accent = orange,
        modifier = Modifier.padding(16.dp)
    ) {
        // Hero S + I_pri values in the accent result strip
        BtsResultStrip(accent = orange) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("MAX POWER", color = colors.textMuted,
                        fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    Text(
                        if (result.powerMVA >= 1.0)
                            "${"%.2f".format(result.powerMVA)} MVA"
                        else
                            "${"%.1f".format(result.powerKVA)} kVA",
                        color = orange, fontSize = 20.sp, fontWeight = FontWeight.Bold
                    )
                }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("I_PRI (FL)", color = colors.textMuted,
                        fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    // Primary current appears both here and in the primary section below, with the
                    // same two-decimal format.
                    Text("${"%.2f".format(result.primaryCurrentAmps)} A",
                        color = orange, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Power and currents
        ResultRow("Power", if (result.powerMVA >= 1.0) {
            "${"%.2f".format(result.powerMVA)} MVA"
        } else {
            "${"%.1f".format(result.powerKVA)} kVA"
        }, highlighted = true)

        HorizontalDivider(color = colors.border,
            modifier = Modifier.padding(vertical = 12.dp))

        Text("PRIMARY (HV)", color = blue, fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 8.dp))
        ResultRow("Voltage", "${"%.2f".format(result.primaryVoltageKV)} kV")
        ResultRow("Full Load Current", "${"%.2f".format(result.primaryCurrentAmps)} A",
            highlighted = true)

        HorizontalDivider(color = colors.border,
            modifier = Modifier.padding(vertical = 12.dp))

        Text("SECONDARY (LV)", color = green, fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 8.dp))
        // Secondary voltages below 1 kV are shown in whole volts, e.g. 0.415 kV shows "415 V";
        // otherwise kV with two decimals, so 11 shows "11.00 kV".
        ResultRow(
            "Voltage",
            if (result.secondaryVoltageKV < 1.0) {
                "${"%.0f".format(result.secondaryVoltageKV * 1000)} V"
            } else {
                "${"%.2f".format(result.secondaryVoltageKV)} kV"
            }
        )
        // The secondary current uses one decimal, while the primary uses two.
        ResultRow("Full Load Current", "${"%.1f".format(result.secondaryCurrentAmps)} A",
            highlighted = true)

        Spacer(Modifier.height(8.dp))

        // Reads the phase from the result, so the label matches what was actually calculated.
        Text(
            text = if (result.threePhase) "3-Phase calculation" else "Single-phase calculation",
            color = colors.textSecondary,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Sizes are in MVA; the caller writes mva.toString() into the power field and selects MVA, e.g.
 * 10.0 becomes "10.0", which passes the input filter and parses back to 10000 kVA.
 */
@Composable
private fun CommonSizesSection(accent: Color, onSizeSelected: (Double) -> Unit) {
    // Quick Load section header (accent passed by the caller)
    BtsSectionCard(
        title = "Common Sizes (MVA)",
        icon = Icons.Default.GridView,
        accent = accent,
        modifier = Modifier.padding(16.dp)
    ) {
        // The first row holds ratings up to 5 MVA and the second holds larger ones; each row has
        // five entries, which share its width equally.
        val smallSizes = listOf(0.5, 1.0, 2.0, 2.5, 5.0)
        val largeSizes = listOf(10.0, 15.0, 20.0, 30.0, 60.0)

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            smallSizes.forEach { mva ->
                val label = if (mva < 1.0) "${(mva * 1000).toInt()}kVA" else "$mva"
                QuickButton(label, modifier = Modifier.weight(1f)) { onSizeSelected(mva) }
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            largeSizes.forEach { mva ->
                QuickButton("${mva.toInt()}", modifier = Modifier.weight(1f)) { onSizeSelected(mva) }
            }
        }
    }
}

/**
 * The caller's modifier comes first so its weight applies; clip precedes background, border and
 * clickable so all of them, including the ripple, follow the rounded shape.
 */
@Composable
private fun QuickButton(label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val colors = Bts.colors
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(colors.cardAlt)
            .border(1.dp, colors.border, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = colors.textPrimary, fontSize = 13.sp)
    }
}
