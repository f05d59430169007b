/*
 * Draws the cards of the TLF tool from a TlfData record: configuration selectors, rating,
 * transformer data, fault clearance and discrimination figures, plus fixed notes and earth-fault
 * text. Every missing figure shows as the shared "Not given" text, which TlfRow detects and greys.
 * The configuration card's dropdowns hand back an index into the same list they display, and the
 * caller owns the selected values and expanded flags as MutableState.
 */
package com.qualemex.relayapp.ui.tlf

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CallSplit
import androidx.compose.material.icons.filled.ElectricBolt
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

/** Shown for every figure the table does not give. */
private const val NOT_GIVEN = "Not given"

/**
 * Formats with Locale.US, so the decimal separator is always a dot. With the default pattern, 7.0
 * becomes "7.0 A"; with "%.2f", 2.624 becomes "2.62 A". Null becomes NOT_GIVEN.
 */
private fun amps(a: Double?, pattern: String = "%.1f"): String =
    a?.let { pattern.format(Locale.US, it) + " A" } ?: NOT_GIVEN

/**
 * Whole amps, without decimals.
 */
private fun amps(a: Int?): String = a?.let { "$it A" } ?: NOT_GIVEN

/** The three selectors of the configuration card: voltage, transformer rating and CT ratio. */
@Composable
internal fun TlfConfigurationContent(
    voltageOptions: List<String>,
    blue: Color,
    txOptions: List<Int>,
    ctOptions: List<String>,
    selectedVoltageState: MutableState<String>,
    voltageExpandedState: MutableState<Boolean>,
    selectedTxState: MutableState<Int>,
    txExpandedState: MutableState<Boolean>,
    selectedCtState: MutableState<String>,
    ctExpandedState: MutableState<Boolean>,
) {
    // Each dropdown returns an index into the list it was given, so the same list maps the index
    // back to a value.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        TlfDropdown("System voltage", selectedVoltageState.value, voltageOptions, voltageExpandedState, blue) {
            selectedVoltageState.value = voltageOptions[it]
        }
        // Transformer ratings are stored as Int but shown with " kVA". The shown value uses the
        // same format as the options, so TlfDropdown's string match still marks the selected item.
        TlfDropdown("Transformer rating", "${selectedTxState.value} kVA", txOptions.map { "$it kVA" }, txExpandedState, blue) {
            selectedTxState.value = txOptions[it]
        }
        TlfDropdown("CT ratio", selectedCtState.value, ctOptions, ctExpandedState, blue) {
            selectedCtState.value = ctOptions[it]
        }
    }
}

@Composable
internal fun TlfRatingCard(d: TlfData) {
    val red = BtsAccents.red.on(Bts.colors)
    BtsSectionCard("TLF Rating", Icons.Default.ElectricBolt, red) {
        if (d.chipLabel != null) TlfChip(d.chipLabel, red)
        // Highlighted only when a rating exists, so the "Not given" text stays plain.
        TlfRow("TLF rating", amps(d.tlfRatingA), highlight = d.tlfRatingA != null)
        TlfRow("Current in TLF at full load", amps(d.currentInTlfA, "%.2f"))
        // For results computed from the selection, a note follows.
        if (d.isCalculated) {
            Spacer(Modifier.height(6.dp))
            Text("Computed from the selection, not taken from a published table.",
                fontSize = 11.sp, color = Bts.colors.textMuted)
        }
    }
}

@Composable
internal fun TransformerDataCard(d: TlfData) {
    BtsSectionCard("Transformer Data", Icons.Default.Bolt, BtsAccents.blue.on(Bts.colors)) {
        TlfRow("System voltage", kvLabel(d.voltageKv))
        TlfRow("Transformer rating", "${d.txRatingKva} kVA")
        TlfRow("CT ratio", d.ctRatio)
        TlfRow("Primary full-load current", amps(d.primaryFlcA), highlight = true)
        TlfRow("Max sustained current", amps(d.maxSustainedCurrentA))
    }
}

@Composable
internal fun FaultClearanceCard(d: TlfData) {
    // The range is shown only when both ends are known. For example, 0.1 and 0.35 read "0.10 –
    // 0.35 s"; either end missing gives NOT_GIVEN.
    val opTime = if (d.opTimeMinS != null && d.opTimeMaxS != null) {
        "%.2f – %.2f s".format(Locale.US, d.opTimeMinS, d.opTimeMaxS)
    } else NOT_GIVEN
    BtsSectionCard("Fault Clearance", Icons.Default.Timer, BtsAccents.orange.on(Bts.colors)) {
        TlfRow("Primary fault current", amps(d.primaryFaultCurrentA))
        TlfRow("Operating time", opTime)
        TlfRow("Min. 1 s operating current", amps(d.min1SecOpCurrentA))
        TlfRow("Secondary current", amps(d.secondaryCurrentA))
    }
}

@Composable
internal fun DiscriminationCard(d: TlfData) {
    BtsSectionCard("Discrimination", Icons.Default.CallSplit, BtsAccents.green.on(Bts.colors)) {
        TlfRow("Max LV distributor fuse", amps(d.maxDistributorFuseA))
        TlfRow("Max 1 s distributor current", amps(d.max1SecDistCurrentA))
    }
}

@Composable
internal fun WarningCard(notes: String) {
    TlfMessageCard("Warning", notes, BtsAccents.amber.on(Bts.colors), Icons.Default.Warning)
}

@Composable
internal fun NoDataCard() {
    TlfMessageCard(
        "No Data",
        "The table has no row for this combination: rows exist only where the CT's rated primary " +
            "current is at least the transformer's full-load current.",
        Bts.colors.textSecondary, Icons.Default.Info,
    )
}

@Composable
internal fun NotesCard() {
    BtsSectionCard("Notes", Icons.Default.Info, BtsAccents.cyan.on(Bts.colors)) {
        TlfNotes(
            "The TLF is connected across the trip coil on the CT secondary. It carries the secondary " +
                "current until it operates; the current then passes to the trip coil, which trips the switch.",
            "Full-load current = kVA ÷ (√3 × kV). Current in TLF = full-load current × CT secondary ÷ CT primary.",
            "Figures shown as \"$NOT_GIVEN\" must come from the network operator's protection settings " +
                "and the TLF maker's time–current curves.",
        )
    }
}

@Composable
internal fun EarthFaultCard() {
    BtsSectionCard("Earth Fault", Icons.Default.Shield, BtsAccents.green.on(Bts.colors)) {
        TlfNotes(
            "An earth-fault element (a trip coil with its own TLF, or a relay) sits in the residual " +
                "connection of the three CTs.",
            "It sees the sum of the three secondary currents: zero for balanced load and for phase " +
                "faults, the earth-fault current ÷ CT ratio for an earth fault.",
            "Earth-fault settings and TLF ratings are not given here.",
        )
    }
}

@Composable
internal fun EarthFaultNotesCard() {
    BtsSectionCard("Earth Fault Notes", Icons.Default.Info, BtsAccents.cyan.on(Bts.colors)) {
        TlfNotes(
            "On a delta–star transformer an LV earth fault draws no zero-sequence current on the HV " +
                "side, so the HV earth-fault element does not see it: the phase elements and the LV " +
                "protection clear it.",
            "Residual current also flows when the three CTs do not match or one of them saturates.",
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TlfDropdown(
    label: String,
    value: String,
    options: List<String>,
    expanded: MutableState<Boolean>,
    accent: Color,
    onSelect: (Int) -> Unit,
) {
    val pal = Bts.colors
    // Tapping the anchor toggles the menu through the caller's expanded state.
    ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = it }) {
        // A read-only field acting as the menu anchor; onValueChange ignores input, because only
        // menu picks change the value.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded.value) },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = pal.textPrimary, unfocusedTextColor = pal.textPrimary,
                focusedBorderColor = accent, unfocusedBorderColor = pal.border,
                focusedLabelColor = accent, unfocusedLabelColor = pal.textSecondary,
            ),
        )
        ExposedDropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false },
            modifier = Modifier.background(pal.cardAlt)) {
            // The current item is picked out by comparing its text with value, so the caller must
            // pass the value in the same format as the options.
            options.forEachIndexed { i, o ->
                DropdownMenuItem(
                    text = { Text(o, color = if (o == value) accent else pal.textPrimary,
                        fontWeight = if (o == value) FontWeight.SemiBold else FontWeight.Normal) },
                    onClick = { onSelect(i); expanded.value = false },
                    colors = MenuDefaults.itemColors(textColor = pal.textPrimary),
                )
            }
        }
    }
}

@Composable
private fun TlfRow(label: String, value: String, highlight: Boolean = false) {
    val pal = Bts.colors
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = pal.textSecondary, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Spacer(Modifier.width(12.dp))
        // Greyed only when the value is exactly NOT_GIVEN, which is what both amps overloads and
        // the operating-time text return for a missing figure.
        Text(value, fontSize = if (highlight) 15.sp else 13.sp, textAlign = TextAlign.End,
            fontWeight = if (highlight) FontWeight.Bold else FontWeight.Medium,
            color = if (value == NOT_GIVEN) pal.textMuted else pal.textPrimary)
    }
}

@Composable
private fun TlfChip(text: String, color: Color) {
    Text(text, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(bottom = 8.dp)
            .background(Bts.colors.tint(color), RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp))
}

@Composable
private fun TlfNotes(vararg notes: String) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        notes.forEach { note ->
            Row {
                // The 5 dp top padding sets the 8 dp dot level with the first line of text.
                Box(Modifier.padding(top = 5.dp).size(8.dp).background(Bts.colors.textMuted, RoundedCornerShape(4.dp)))
                Spacer(Modifier.width(12.dp))
                Text(note, fontSize = 13.sp, color = Bts.colors.textSecondary)
            }
        }
    }
}

@Composable
private fun TlfMessageCard(title: String, message: String, color: Color, icon: ImageVector) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Bts.colors.tint(color)),
        border = BorderStroke(1.dp, color.copy(alpha = 0.4f)),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, null, tint = color, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text(title, color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(4.dp))
            Text(message, color = Bts.colors.textPrimary, fontSize = 12.sp)
        }
    }
}
