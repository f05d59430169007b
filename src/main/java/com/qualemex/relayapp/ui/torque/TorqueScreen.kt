/*
 * Renders a bolt torque reference screen with three cards: a metric bolt table, equipment-specific
 * values for a chosen manufacturer, and fixed notes. All torque figures are stored in Nm and pass
 * through the local formatTorque, which converts them to ft·lb when that unit is selected, so one
 * toggle changes both the table and the equipment values. The unit choice and the chosen
 * manufacturer are kept in SharedPreferences and written back whenever either changes. The
 * highlighted table row lives only in Compose state.
 */
package com.qualemex.relayapp.ui.torque

import android.content.Context
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Info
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons
import com.qualemex.relayapp.ui.theme.ToolAccent

/**
 * Each row holds bolt size, pitch, the class 8.8 torque and the class 10.9 torque, matching the
 * four table columns. The torques are in Nm. Pitch is a string so it shows exactly as written,
 * such as "1.25". A row's list position is the index that selectedRowIndex compares against.
 */
private val torqueData = listOf(
    TorqueValue("M4", "0.7", 2.9, 4.1),
    TorqueValue("M5", "0.8", 5.8, 8.1),
    TorqueValue("M6", "1.0", 9.9, 14.0),
    TorqueValue("M8", "1.25", 24.0, 34.0),
    TorqueValue("M10", "1.5", 48.0, 67.0),
    TorqueValue("M12", "1.75", 83.0, 117.0),
    TorqueValue("M14", "2.0", 133.0, 187.0),
    TorqueValue("M16", "2.0", 206.0, 290.0),
    TorqueValue("M18", "2.5", 283.0, 398.0),
    TorqueValue("M20", "2.5", 408.0, 574.0),
    TorqueValue("M22", "2.5", 556.0, 781.0),
    TorqueValue("M24", "3.0", 697.0, 981.0),
    TorqueValue("M27", "3.0", 1030.0, 1450.0),
    TorqueValue("M30", "3.5", 1400.0, 1970.0),
    TorqueValue("M33", "3.5", 1900.0, 2680.0),
    TorqueValue("M36", "4.0", 2450.0, 3450.0),
)

/**
 * The when has no else branch, so adding a TorqueManufacturer constant fails to compile until it
 * gets an accent here and a list in equipmentFor.
 */
private fun TorqueManufacturer.accent(): ToolAccent = when (this) {
    TorqueManufacturer.SCHNEIDER -> BtsAccents.schneider
    TorqueManufacturer.ABB -> BtsAccents.abb
}

/** Equipment-specific torque specs (in Nm) for the given manufacturer. */
private fun equipmentFor(m: TorqueManufacturer): List<EquipmentTorque> = when (m) {
    // The same equipment name can appear on several entries, one per connection type, and each
    // becomes its own card.
    TorqueManufacturer.SCHNEIDER -> listOf(
        EquipmentTorque("Genie Evo", "Busbar", 75.0),
        EquipmentTorque("Genie Evo", "Cable Bushing", 75.0),
        EquipmentTorque("RN2c/RN2d/RE2c/RN6c", "M12 Cable & Busbar", 54.0),
    )
    TorqueManufacturer.ABB -> listOf(
        EquipmentTorque("ZX0.2", "Busbar studbolts (1250A)", 10.0),
        EquipmentTorque("ZX0.2", "Busbar studbolts (2500A)", 30.0),
        EquipmentTorque("ZX0.2", "Busbar Nuts (1250A)", 50.0),
        EquipmentTorque("ZX0.2", "Busbar Nuts (2500A)", 70.0),
    )
}

/**
 * onBack is only passed to the header, which owns the back action.
 */
@Composable
fun TorqueScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    // remember keeps the preferences lookup from running again on each recomposition.
    val prefs = remember { ctx.getSharedPreferences("bts_torque", Context.MODE_PRIVATE) }
    // With no stored value the screen starts in Nm.
    var useNm by remember { mutableStateOf(prefs.getBoolean("useNm", true)) }
    // -1 means no row is highlighted. It is not persisted, so it resets whenever the screen leaves
    // composition.
    var selectedRowIndex by remember { mutableStateOf(-1) }
    // The saved name is matched against the enum entries rather than looked up with valueOf. A
    // missing name, or one no constant now has, falls back to the default instead of throwing.
    var selectedManufacturer by remember {
        mutableStateOf(
            prefs.getString("manufacturer", null)?.let { saved ->
                TorqueManufacturer.entries.firstOrNull { it.name == saved }
            } ?: TorqueManufacturer.SCHNEIDER
        )
    }
    // Keyed on both values, this effect also runs on first composition, writing back the values
    // just loaded. It then runs again on every change. apply() saves in the background without
    // blocking composition.
    LaunchedEffect(useNm, selectedManufacturer) {
        prefs.edit().putBoolean("useNm", useNm)
            .putString("manufacturer", selectedManufacturer.name).apply()
    }
    // This label appears in the table headers and after every equipment value, so it must track
    // the same flag formatTorque reads.
    val unit = if (useNm) "Nm" else "ft·lb"
    val pal = Bts.colors
    // Each accent is resolved against the current palette once per recomposition and reused by the
    // cards and notes below.
    val blue = BtsAccents.blue.on(pal)
    val green = BtsAccents.green.on(pal)
    val orange = BtsAccents.orange.on(pal)
    val cyan = BtsAccents.cyan.on(pal)
    val yellow = BtsAccents.yellow.on(pal)
    // Values are stored in Nm; converted to ft·lb when that unit is selected.
    fun formatTorque(n: Double): String {
        // 2.9 Nm in ft·lb is 2.9 × 0.7376 = 2.139, shown as "2.1". 4.1 Nm gives 3.024, which
        // formats as "3.0" and is trimmed to "3".
        val v = if (useNm) n else n * 0.7376
        // Values of 1000 or more drop decimals, so 1450 Nm shows as "1450" and 1450 × 0.7376 =
        // 1069.52 ft·lb shows as "1070". Smaller values keep one decimal, with a trailing ".0"
        // removed, so 75.0 becomes "75". Locale.US keeps the "." whatever the device locale.
        return if (v >= 1000) "%.0f".format(Locale.US, v) else "%.1f".format(Locale.US, v).removeSuffix(".0")
    }

    // The scaffold padding is applied before verticalScroll so content starts below the header.
    // The inner 16.dp padding scrolls with the content.
    Scaffold(
        topBar = { ScreenHeader("Bolt Torque Values", "Standard Metric & Equipment Specific", BtsIcons.torque, BtsAccents.orange, onBack) },
        containerColor = pal.background
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            BtsSectionCard(title = "Standard Metric Bolt Torque", icon = Icons.Filled.Build, accent = blue) {
                // Toggle
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    Text("Unit:", fontWeight = FontWeight.Bold, color = pal.textPrimary, fontSize = 14.sp)
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .background(pal.cardAlt)
                            .padding(4.dp)
                    ) {
                        // Each label is paired with the useNm value it selects. ft·lb comes first,
                        // so it sits on the left.
                        listOf("ft·lb" to false, "Nm" to true).forEach { (label, isNm) ->
                            val sel = useNm == isNm
                            // Switching units also clears the highlighted row.
                            Surface(
                                onClick = { useNm = isNm; selectedRowIndex = -1 },
                                shape = RoundedCornerShape(8.dp),
                                color = if (sel) pal.tint(blue) else Color.Transparent,
                                contentColor = if (sel) blue else pal.textPrimary,
                                modifier = Modifier.clip(RoundedCornerShape(8.dp))
                            ) {
                                Text(label, modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp),
                                    fontWeight = if (sel) FontWeight.Bold else FontWeight.Medium, fontSize = 14.sp)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Table header
                Row(Modifier.fillMaxWidth().background(pal.cardAlt, RoundedCornerShape(8.dp)).padding(vertical = 10.dp, horizontal = 10.dp)) {
                    // These weights must stay equal to the row weights below (0.7, 0.9, 1.5, 1.5),
                    // or the header and data columns drift apart.
                    listOf("Size" to 0.7f, "Pitch" to 0.9f, "8.8 Class (${unit})" to 1.5f, "10.9 Class (${unit})" to 1.5f).forEach {
                        Text(it.first, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = blue, modifier = Modifier.weight(it.second), maxLines = 2)
                    }
                }
                Spacer(Modifier.height(4.dp))
                // Even indices use card and odd indices use cardAlt. The selected row's tint
                // overrides both.
                torqueData.forEachIndexed { idx, it ->
                    val selected = selectedRowIndex == idx
                    Row(
                        Modifier
                            .fillMaxWidth()
                            // Tapping a row highlights it; tapping the highlighted row clears it.
                            .selectable(selected) { selectedRowIndex = if (selected) -1 else idx }
                            .background(if (selected) pal.tint(blue) else if (idx % 2 == 0) pal.card else pal.cardAlt)
                            .padding(vertical = 10.dp, horizontal = 10.dp)
                    ) {
                        Text(it.boltSize, fontSize = 12.sp, fontFamily = FontFamily.Monospace, modifier = Modifier.weight(0.7f), color = pal.textPrimary)
                        Text(it.pitch, fontSize = 12.sp, fontFamily = FontFamily.Monospace, modifier = Modifier.weight(0.9f), color = pal.textSecondary)
                        // The selected row shows its torques in the accent colour at Black weight
                        // so the chosen size stands out.
                        Text(formatTorque(it.class88), fontSize = 12.sp, fontWeight = if (selected) FontWeight.Black else FontWeight.Bold, modifier = Modifier.weight(1.5f), color = if (selected) blue else pal.textPrimary)
                        Text(formatTorque(it.class109), fontSize = 12.sp, fontWeight = if (selected) FontWeight.Black else FontWeight.Bold, modifier = Modifier.weight(1.5f), color = if (selected) blue else pal.textPrimary)
                    }
                }
                Spacer(Modifier.height(8.dp))
                Text("Class 8.8 is for Grade 8.8 standard bolts. Class 10.9 is for Socket Head Cap Screws (SHCS).",
                    fontSize = 10.sp, color = pal.textMuted)
            }

            // Both the accent and the spec list are recomputed from selectedManufacturer, so
            // picking a chip recolours the card and swaps its entries in one recomposition.
            val mfrAccent = selectedManufacturer.accent().on(pal)
            val equipSpecs = equipmentFor(selectedManufacturer)
            BtsSectionCard(title = "Equipment Specific", icon = Icons.Filled.Build, accent = mfrAccent) {
                Text("Manufacturer", fontWeight = FontWeight.Bold, fontSize = 13.sp, color = pal.textPrimary)
                Spacer(Modifier.height(8.dp))
                // Updating selectedManufacturer here also triggers the LaunchedEffect above, so
                // the choice is saved.
                ManufacturerChipRow(selectedManufacturer) { selectedManufacturer = it }
                Spacer(Modifier.height(10.dp))
                equipSpecs.forEach { eq ->
                    Column(
                        modifier = Modifier.fillMaxWidth()
                            .background(pal.card, RoundedCornerShape(10.dp)).border(1.dp, pal.border, RoundedCornerShape(10.dp))
                            .padding(12.dp)
                    ) {
                        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                            Text(eq.equipment, fontSize = 13.sp, color = pal.textSecondary)
                            // Equipment torques go through the same formatTorque as the table, so
                            // the unit toggle converts them too.
                            Text("${formatTorque(eq.torqueNm)} $unit", fontSize = 20.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace, color = mfrAccent)
                        }
                        Text(eq.connection, fontSize = 11.sp, color = pal.textMuted, modifier = Modifier.padding(top = 3.dp))
                    }
                    Spacer(Modifier.height(6.dp))
                }
            }

            // The notes are fixed text and do not depend on the selected manufacturer or unit.
            BtsSectionCard(title = "Notes", icon = Icons.Filled.Info, accent = cyan) {
                NoteItem("Always ensure threads are clean and dry before tightening, unless otherwise specified by the manufacturer.", yellow)
                NoteItem("For Schneider Electric Germany bushings, apply Dow Corning 111 contact grease to the internal surface.", cyan)
                NoteItem("The 75 Nm value applies to both the Busbar and Cable Bushing connections for Genie Evo equipment.", orange)
                NoteItem("Values are representative of common standards. Always verify with the specific manufacturer's data sheet.", green)
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Draws one chip per enum entry in declaration order. Each chip takes weight 1f, so all share the
 * width equally. Tapping a chip reports its manufacturer through onSelect, and the caller holds
 * the selection.
 */
@Composable
private fun ManufacturerChipRow(selected: TorqueManufacturer, onSelect: (TorqueManufacturer) -> Unit) {
    val pal = Bts.colors
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (m in TorqueManufacturer.entries) {
            val isSelected = m == selected
            val mfrAcc = m.accent().on(pal)
            // The loop visits the same entries in the same order every time, so each chip keeps
            // its own colour animation across recompositions and fades on selection changes.
            val chipBg by animateColorAsState(if (isSelected) pal.tint(mfrAcc) else pal.cardAlt, label = "mfrChipBg")
            val chipText by animateColorAsState(if (isSelected) mfrAcc else pal.textSecondary, label = "mfrChipText")
            Surface(
                onClick = { onSelect(m) },
                modifier = Modifier.weight(1f).clip(RoundedCornerShape(10.dp)),
                shape = RoundedCornerShape(10.dp),
                color = chipBg,
                border = if (isSelected) BorderStroke(1.5.dp, mfrAcc) else null,
            ) {
                Text(m.display, modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp).fillMaxWidth(),
                    color = chipText, fontSize = 14.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                    textAlign = TextAlign.Center)
            }
        }
    }
}

/**
 * A note line with a coloured dot in front of the text.
 */
@Composable private fun NoteItem(text: String, color: Color) {
    val pal = Bts.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        // An 8.dp box with 4.dp corner radius is a circle.
        Box(Modifier.size(8.dp).clip(RoundedCornerShape(4.dp)).background(color))
        Spacer(Modifier.width(12.dp))
        Text(text, fontSize = 13.sp, color = pal.textSecondary)
    }
}
