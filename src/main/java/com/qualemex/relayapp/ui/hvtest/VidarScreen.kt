/*
 * Renders a scrolling reference screen for a vacuum interrupter DC integrity test, driven by one
 * selected rating row from vidarTable. The selected index lives in Compose state. It is seeded
 * from a private SharedPreferences file and written back there whenever it changes. Each change
 * recomposes the detail rows and the two conditional warning cards. VidarDropdown reports a choice
 * through onSelect, the only place after startup that assigns the index. VidarCard, VidarRow and
 * VidarWarningCard give most sections a shared card style, and static sections explain the voltage
 * choice, the connection and the pass/fail rule.
 */
package com.qualemex.relayapp.ui.hvtest

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.components.BtsResultStrip
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons

/**
 * Name of the SharedPreferences file; the key "vidarIndex" is stored there so the chosen rating
 * survives leaving and reopening the screen.
 */
private const val PREFS = "bts_hvtest"

/**
 * VIDAR — Vacuum Interrupter DC integrity test.
 */
@Composable
fun VidarScreen(onBack: () -> Unit = {}) {
    val context = LocalContext.current
    // remember keeps the same SharedPreferences handle across recompositions instead of looking it
    // up on every frame.
    val prefs = remember { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }

    // The initial index is computed once. It is the saved value if present, otherwise the row
    // whose ratedKv is 12.0, clamped into the table's bounds.
    var idx by remember {
        // indexOfFirst yields -1 when no row has ratedKv 12.0. With nothing saved, that -1 is
        // clamped to 0, so the first row is shown.
        val def = vidarTable.indexOfFirst { it.ratedKv == 12.0 }
        // coerceIn also repairs a stale saved index. For example, a saved 9 with a table whose
        // lastIndex is 6 becomes 6, so vidarTable[idx] below cannot go out of range.
        mutableStateOf(prefs.getInt("vidarIndex", def).coerceIn(0, vidarTable.lastIndex))
    }
    // Keyed on idx, this runs on first composition and again after every selection, persisting the
    // current index. apply() writes asynchronously, so the UI thread is not blocked.
    LaunchedEffect(idx) { prefs.edit().putInt("vidarIndex", idx).apply() }

    // Re-read on every recomposition, so all rows and conditional cards below reflect the current
    // selection.
    val rating = vidarTable[idx]
    val colors = Bts.colors
    // The six accent colours are resolved once per recomposition against the current colour set
    // and passed down to the cards that use them.
    val red = BtsAccents.red.on(colors)
    val blue = BtsAccents.blue.on(colors)
    val green = BtsAccents.green.on(colors)
    val orange = BtsAccents.orange.on(colors)
    val violet = BtsAccents.violet.on(colors)
    val cyan = BtsAccents.cyan.on(colors)

    // The Scaffold padding is applied before verticalScroll so content starts below the header.
    // The later 16.dp padding sits inside the scrolled content.
    Scaffold(
        containerColor = colors.background,
        topBar = {
            ScreenHeader("VIDAR", "Vacuum Interrupter DC Integrity Test",
                BtsIcons.hvTest, BtsAccents.red, onBack)
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The safety warning comes first and is unconditional, so it shows for every rating.
            VidarWarningCard(
                title = "Vacuum Interrupter Safety",
                message = "No personnel within 3 m of a vacuum interrupter under test voltage " +
                    "(X-ray hazard). Breaker OPEN before connecting. VTs must be isolated before testing.",
                color = red,
            )

            // ── Breaker rating drives the readings ──
            VidarCard(title = "Interrupter Rating", color = blue) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Selecting an entry assigns idx. That triggers both the save in the
                    // LaunchedEffect and a recomposition of the Test Detail card and the
                    // conditional warnings.
                    VidarDropdown(
                        label = "Rating (kV AC) / Standard",
                        options = vidarTable.map { it.label },
                        selectedIndex = idx,
                        accent = blue,
                        onSelect = { idx = it },
                    )
                }
            }

            // This summary strip is static text and does not depend on the selected rating.
            BtsResultStrip(accent = red) {
                Column {
                    Text("VIDAR — VACUUM", color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text("Test until leakage ≥ 10 µA, or vacuum confirmed.",
                        color = colors.textSecondary, fontSize = 12.sp)
                }
            }

            VidarCard(title = "Test Detail", color = green) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each row shows a label with the rating's value formatted through the kvStr
                    // and nrg helpers; the values come straight from the selected table row.
                    VidarRow("Breaker Voltage", rating.label)
                    VidarRow("Test Voltage Required", "${kvStr(rating.testVoltage)} kV DC")
                    // ratedEnergy is nullable. A null value shows NOT_GIVEN, and otherwise nrg
                    // formats it and the text appends " mJ".
                    VidarRow("Rated Energy (Note 2)", rating.ratedEnergy?.let { "${nrg(it)} mJ" } ?: NOT_GIVEN)
                    VidarRow("Standby kVDC (Note 3)", rating.standbyKv)
                    VidarRow("Leakage Current Stop", "≥ 10 µA")
                    // The degas row is added only for rows flagged isDegas, and it is the only row
                    // here drawn with highlight.
                    if (rating.isDegas) {
                        VidarRow("Degas Mode (Note 5)", "External volt. divider / indep. peak meter", highlight = true)
                    }
                }
            }

            // Shown only when vidarBelowRequired returns true for the current row. Its text refers
            // to the 36/38 kV ratings.
            if (vidarBelowRequired(rating)) {
                VidarWarningCard(
                    title = "VIDAR below required voltage (Note 4)",
                    message = "At 36/38 kV rating VIDAR does not reach the required test voltage, " +
                        "but Megger's tests have proven the results to be valid at its 60 kV DC maximum.",
                    color = orange,
                )
            }

            // Independent of the previous card, so a row can show both, either or neither of these
            // orange warnings.
            if (vidarIsolationNote(rating)) {
                VidarWarningCard(
                    title = "May need isolating from ground (Note 1)",
                    message = "Breakers rated below 12 kV may need to be isolated from ground to " +
                        "avoid overstressing the line-to-ground insulation.",
                    color = orange,
                )
            }

            VidarCard(title = "Why This Voltage", color = violet) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each bullet is a Row of a violet dot, a 6.dp gap and the point text.
                    listOf(
                        "Vacuum interrupters are tested at 1.5× rated voltage — near the natural vacuum breakdown plateau",
                        "At 1.5× VIDAR produces clear leakage-current data; lower voltages produce ambiguity",
                        "Energy delivered is 2–4× the degradation threshold — fast and predictable",
                        "VIDAR unloads the system voltage (no capacitive displacement current), so the breaker " +
                            "only needs to be open — not floating VTs",
                        "Exposure is brief: seconds to a few minutes per breaker depending on condition",
                    ).forEach { point ->
                        Row {
                            Text("•", color = violet, fontSize = 12.sp)
                            Spacer(Modifier.width(6.dp))
                            Text(point, color = colors.textPrimary, fontSize = 12.sp)
                        }
                    }
                }
            }

            VidarCard(title = "Setup & Procedure", color = cyan) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("BVT Connection", color = colors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    // Newlines inside one Text keep the three connection lines together, with
                    // lineHeight 18.sp spacing them.
                    Text(
                        "Top terminal → Breaker contact bolt\n" +
                            "Bottom terminal → Earthed switch or integrity box\n" +
                            "Chassis → Substation Main Earth Bar",
                        color = colors.textPrimary, fontSize = 12.sp, lineHeight = 18.sp,
                    )
                    Text("Acceptance Criterion", color = colors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    Text("Pass: No breakdown up to test voltage.\nFail: Breakdown = vacuum compromised.",
                        color = colors.textPrimary, fontSize = 12.sp, lineHeight = 18.sp)
                }
            }

            // The footer uses cardAlt with no elevation, so it reads as a note rather than a
            // content card.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = colors.cardAlt),
                border = BorderStroke(1.dp, colors.border),
            ) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
                    Icon(Icons.Default.Info, null, tint = colors.textSecondary,
                        modifier = Modifier.size(14.dp).padding(top = 2.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("Megger VIDAR P/N 1008-000. Results derived from VIDAR Vacuum Integrity Test Results table — verify against current Megger documentation.",
                        color = colors.textSecondary, fontSize = 11.sp, lineHeight = 16.sp)
                }
            }
            // Adds space after the last card so it is not flush with the bottom edge when scrolled
            // to the end.
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Draws a full-width card with a coloured marker, a bold title, a divider and then the caller's
 * content. Because content runs inside the inner Column, it gets ColumnScope and can use column
 * modifiers such as weight.
 */
@Composable
private fun VidarCard(title: String, color: Color, content: @Composable ColumnScope.() -> Unit) {
    val colors = Bts.colors
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = colors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(1.dp, colors.border),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // An 8.dp square with 4.dp corner radius, which draws as a circle in the section's
                // accent colour.
                Box(Modifier.size(8.dp).background(color, RoundedCornerShape(4.dp)))
                Spacer(Modifier.width(8.dp))
                Text(title, color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            // The vertical padding on the divider gives the 12.dp gap above and below it.
            HorizontalDivider(Modifier.padding(vertical = 12.dp), color = colors.border)
            content()
        }
    }
}

/**
 * Draws one label/value line with the value right-aligned. An explicit color wins over highlight.
 * With color null and highlight true, the value is blue, 15.sp and bold; otherwise it is
 * textPrimary, 13.sp and medium weight.
 */
@Composable
private fun VidarRow(label: String, value: String, highlight: Boolean = false, color: Color? = null) {
    val colors = Bts.colors
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = colors.textSecondary, fontSize = 13.sp)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the value all remaining width after the label and the 12.dp gap, so
        // TextAlign.End pushes it to the right edge.
        BtsAnimatedValue(value,
            color = color ?: if (highlight) BtsAccents.blue.on(colors) else colors.textPrimary,
            fontSize = if (highlight) 15.sp else 13.sp,
            modifier = Modifier.weight(1f),
            fontWeight = if (highlight) FontWeight.Bold else FontWeight.Medium,
            textAlign = TextAlign.End,
        )
    }
}

/**
 * Draws a warning card whose background is colors.tint of the given colour, with a 40%-alpha
 * border in that colour. The icon and title use the full colour, and the message uses textPrimary.
 */
@Composable
private fun VidarWarningCard(title: String, message: String, color: Color) {
    val colors = Bts.colors
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = colors.tint(color)),
        border = BorderStroke(1.dp, color.copy(alpha = 0.4f)),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Warning, null, tint = color, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text(title, color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(4.dp))
            Text(message, color = colors.textPrimary, fontSize = 12.sp)
        }
    }
}

/**
 * Draws a read-only exposed dropdown over options, reporting the chosen position through onSelect.
 * It is internal rather than private, so other code in the module can call it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun VidarDropdown(label: String, options: List<String>, selectedIndex: Int, accent: Color, onSelect: (Int) -> Unit) {
    val colors = Bts.colors
    // Open/closed state is local to each dropdown instance; the selection itself is owned by the
    // caller through selectedIndex.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        OutlinedTextField(
            value = options.getOrElse(selectedIndex) { options.firstOrNull() ?: "" },
            onValueChange = {},
            modifier = Modifier.menuAnchor().fillMaxWidth(),
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = colors.textPrimary, unfocusedTextColor = colors.textPrimary,
                focusedBorderColor = accent, unfocusedBorderColor = colors.border,
                focusedLabelColor = accent, unfocusedLabelColor = colors.textSecondary,
            ),
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false },
            modifier = Modifier.background(colors.cardAlt)
                .border(1.dp, accent.copy(alpha = 0.45f), RoundedCornerShape(4.dp))) {
            // The entry whose position equals selectedIndex is drawn in the accent colour and
            // semibold, to mark the current choice.
            options.forEachIndexed { i, o ->
                DropdownMenuItem(
                    text = { Text(o, color = if (i == selectedIndex) accent else colors.textPrimary,
                        fontWeight = if (i == selectedIndex) FontWeight.SemiBold else FontWeight.Normal) },
                    onClick = { onSelect(i); expanded = false },
                    colors = MenuDefaults.itemColors(textColor = colors.textPrimary),
                )
            }
        }
    }
}
