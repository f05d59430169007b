/*
 * Builds a cable-gland selector tab in Jetpack Compose. The top-level composable holds five input
 * values, seeds them from a private SharedPreferences file, and writes them back whenever any of
 * them changes. For SWA cable, the core count and conductor CSA select a recommendation in
 * GlandData, and the indoor/outdoor choice decides whether the BW or CW size and window details
 * are shown. For unarmoured cable, the typed overall diameter is parsed and matched against the A2
 * diameter ranges. The helper composables hold no state of their own apart from dropdown and
 * animation state, and report changes back through callbacks.
 */
package com.qualemex.relayapp.ui.cables

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import com.qualemex.relayapp.ui.components.BtsResultStrip
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * Prints whole values without a decimal part by comparing the value with its Long truncation, so
 * 70.0 becomes "70" while 2.5 stays "2.5".
 */
fun formatCsa(v: Double): String = if (v == v.toLong().toDouble()) "${v.toLong()}" else "$v"

@Composable
fun GlandSelectorTabContent() {
    val c = Bts.colors
    val teal = BtsAccents.teal.on(c)
    val orange = BtsAccents.orange.on(c)
    val violet = BtsAccents.violet.on(c)
    val ctx = LocalContext.current
    // The preferences handle is remembered so the lookup runs once while this composable stays in
    // composition, not on every recomposition.
    val prefs = remember { ctx.getSharedPreferences("bts_cables", Context.MODE_PRIVATE) }
    // The stored enum name is parsed inside runCatching, so a missing or unknown name falls back
    // to SWA instead of throwing from valueOf.
    var kind by remember { mutableStateOf(prefs.getString("glandKind", null)?.let { runCatching { GlandCableKind.valueOf(it) }.getOrNull() } ?: GlandCableKind.SWA) }
    var outdoor by remember { mutableStateOf(prefs.getBoolean("glandOutdoor", true)) }
    var cores by remember { mutableStateOf(prefs.getInt("glandCores", 3)) }
    // CSA is stored as a string because SharedPreferences has no Double type. A missing or
    // unparsable value gives 70.0, which may not be in the list for the restored core count.
    var csa by remember { mutableStateOf(prefs.getString("glandCsa", null)?.toDoubleOrNull() ?: 70.0) }
    // The elvis operator covers the platform type of getString, which can still yield null even
    // when a default is given.
    var od by remember { mutableStateOf(prefs.getString("glandOd", "") ?: "") }
    // Keyed on all five inputs, so any change restarts the effect and rewrites every key with
    // apply(). It also runs once on first composition, which writes back the values just loaded.
    LaunchedEffect(kind, outdoor, cores, csa, od) {
        prefs.edit().putString("glandKind", kind.name).putBoolean("glandOutdoor", outdoor).putInt("glandCores", cores).putString("glandCsa", csa.toString()).putString("glandOd", od).apply()
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = c.cardAlt)) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Info, null, modifier = Modifier.size(18.dp), tint = teal)
                Spacer(Modifier.width(8.dp))
                Text("Gland Selector — BICON/Doncaster recommendations validated against CMP acceptance windows. Chart guidance only: measure the cable if it sits near a window edge.", color = c.textSecondary, fontSize = 11.sp)
            }
        }
        // Inputs
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = c.card), elevation = CardDefaults.cardElevation(defaultElevation = 2.dp), border = BorderStroke(1.dp, c.border)) {
            Column(Modifier.padding(14.dp)) {
                GlandFieldLabel("CABLE")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Changing the cable kind leaves the other inputs untouched, so switching back
                    // restores the earlier SWA or OD entries.
                    GlandChip(text = "SWA (BS 5467/6724)", isSelected = kind == GlandCableKind.SWA, accent = teal, modifier = Modifier.weight(1f)) { kind = GlandCableKind.SWA }
                    GlandChip(text = "Unarmoured (A2)", isSelected = kind == GlandCableKind.UNARMOURED, accent = teal, modifier = Modifier.weight(1f)) { kind = GlandCableKind.UNARMOURED }
                }
                if (kind == GlandCableKind.SWA) {
                    GlandFieldLabel("LOCATION / SERIES")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        GlandChip(text = "Indoor dry\nBW · IP2X", isSelected = !outdoor, accent = teal, modifier = Modifier.weight(1f)) { outdoor = false }
                        GlandChip(text = "Outdoor / damp\nCW · IP66", isSelected = outdoor, accent = teal, modifier = Modifier.weight(1f)) { outdoor = true }
                    }
                    GlandFieldLabel("CORES")
                    // When the core count changes, a CSA not offered for the new count snaps to
                    // the last entry of that count's list. If that list is empty or missing, the
                    // old CSA is kept. Example: if 70 is absent from the new list, the selection
                    // becomes its last value.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) { for (n in listOf(2, 3, 4, 5)) { GlandChip(text = "$n", isSelected = cores == n, accent = teal, modifier = Modifier.weight(1f)) { cores = n; val list = GlandData.csaFor[n] ?: emptyList(); if (!list.contains(csa)) csa = list.lastOrNull() ?: csa } } }
                    Spacer(Modifier.size(14.dp))
                    // Recomputed on each recomposition from the current core count, so the
                    // dropdown always offers the list that matches the selected chip.
                    val list = GlandData.csaFor[cores] ?: emptyList()
                    CsaDropdown(list, csa, teal) { csa = it }
                    // SwaResult draws nothing when GlandData.recs has no entry for this core/CSA
                    // pair, for example a CSA restored from preferences that the count does not
                    // list.
                    SwaResult(cores, csa, outdoor, teal, orange)
                } else {
                    GlandFieldLabel("MEASURED CABLE OD  mm")
                    BtsTextField(value = od, onValueChange = { od = it }, label = "Overall diameter", modifier = Modifier.fillMaxWidth(), accent = teal)
                    // A comma is turned into a dot so "12,5" parses as 12.5. Empty or non-numeric
                    // text gives null, and A2Result then shows its prompt.
                    A2Result(od.replace(',', '.').toDoubleOrNull(), teal)
                }
            }
        }
        // Shown only on the SWA outdoor path, which is exactly when SwaResult reports a CW size.
        if (kind == GlandCableKind.SWA && outdoor) { WarnCard(orange, "CW glands have a minimum OD — the outer seal must compress, so “next size up to be safe” is wrong for CW. BW (no seal) has no minimum.") }
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = c.card), elevation = CardDefaults.cardElevation(defaultElevation = 2.dp), border = BorderStroke(1.dp, c.border)) {
            Column(Modifier.padding(14.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(10.dp).clip(RoundedCornerShape(5.dp)).background(violet))
                    Spacer(Modifier.width(8.dp))
                    Text("Which series?", color = c.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
                KRow("BW", teal, "Brass, no seal (IP2X) — indoor dry only. Clamps the armour for retention + earth continuity.")
                KRow("CW", teal, "Outer-sheath seal, IP66 — the default outdoor/damp SWA gland.")
                KRow("E1W", teal, "Double seal (inner bedding + outer sheath) — wet locations, deluge, vertical entries.")
                KRow("A2", teal, "Unarmoured cable, OD-driven, IP66/68.")
                KRow("MORE", teal, "Lead-sheath (CMP E2X) and Ex-rated families exist for paper/hazardous work — outside this selector’s scope.")
                Spacer(Modifier.size(6.dp))
                Text("’S’ sizes share the thread but take a smaller cable window (50S ≠ 50). Armour outside the standard band? CMP undersize (1RE) / oversize (1RB) cones exist — don’t force-fit. Not covered here: 1-core AWA and 7+-core control cable (published charts conflict — measure and use the CW/BW windows directly).", color = c.textMuted, fontSize = 10.8.sp, lineHeight = 14.sp)
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CsaDropdown(list: List<Double>, value: Double, accent: Color, onChange: (Double) -> Unit) {
    val c = Bts.colors
    var open by remember { mutableStateOf(false) }
    // A read-only text field is the menu anchor. Its onValueChange does nothing, so the value can
    // only change through a menu item.
    ExposedDropdownMenuBox(expanded = open, onExpandedChange = { open = it }) {
        OutlinedTextField(value = "${formatCsa(value)} mm²", onValueChange = {}, readOnly = true, label = { Text("Conductor CSA") }, trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = open) }, modifier = Modifier.menuAnchor().fillMaxWidth(), colors = OutlinedTextFieldDefaults.colors(focusedTextColor = c.textPrimary, unfocusedTextColor = c.textPrimary, focusedBorderColor = accent, unfocusedBorderColor = c.border, focusedLabelColor = accent, unfocusedLabelColor = c.textSecondary))
        ExposedDropdownMenu(expanded = open, onDismissRequest = { open = false }, modifier = Modifier.background(c.cardAlt).border(1.dp, accent.copy(alpha = 0.45f), RoundedCornerShape(4.dp))) {
            // Picking an item reports the value first and then closes the menu. The highlight uses
            // exact Double equality, which matches because both sides come from the same list
            // entries.
            list.forEach { v -> DropdownMenuItem(text = { Text("${formatCsa(v)} mm²", color = if (v == value) accent else c.textPrimary) }, onClick = { onChange(v); open = false }) }
        }
    }
}

@Composable
private fun GlandFieldLabel(text: String) { val c = Bts.colors; Text(text, color = c.textMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.6.sp, modifier = Modifier.padding(top = 12.dp, bottom = 6.dp)) }

@Composable
private fun SwaResult(cores: Int, csa: Double, outdoor: Boolean, ok: Color, warn: Color) {
    val c = Bts.colors
    // Returns before drawing anything if either the core map or the CSA map lacks the key, so
    // callers need not check first.
    val rec = GlandData.recs[cores]?.get(csa) ?: return
    // The outdoor choice selects both the size and its label together, so the headline, thread,
    // kit and details all refer to one series.
    val size = if (outdoor) rec.cw else rec.bw; val series = if (outdoor) "CW" else "BW"
    Spacer(Modifier.size(4.dp))
    BtsResultStrip(accent = ok) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.Bottom) {
                BtsAnimatedValue("$series $size", ok, 26.sp)
                Spacer(Modifier.width(10.dp))
                // The thread text and the KIT value come from GlandData lookups keyed by the
                // chosen size, so they follow the series choice above.
                Text("${GlandData.thread(size)} entry thread", color = c.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(bottom = 3.dp))
                Spacer(Modifier.weight(1f))
                // The MEASURE badge appears only when the recommendation is flagged, alongside the
                // size, and does not replace it.
                if (rec.measure) { Box(Modifier.clip(RoundedCornerShape(6.dp)).background(c.tint(warn)).padding(horizontal = 8.dp, vertical = 3.dp)) { Text("MEASURE", color = warn, fontSize = 9.5.sp, fontWeight = FontWeight.Black) } }
            }
            Spacer(Modifier.size(8.dp))
            if (outdoor) {
                // The window and armour rows appear only if the CW table has this size; otherwise
                // just the headline strip is shown. The BW branch below follows the same rule.
                val cw = GlandData.cw[size]
                if (cw != null) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        GlandKv("CABLE OD WINDOW", "${cw.odMin} – ${cw.odMax} mm", Modifier.weight(1f))
                        GlandKv("ARMOUR WIRE Ø", "${cw.armMin} – ${cw.armMax} mm", Modifier.weight(1f))
                    }
                    Spacer(Modifier.size(8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        GlandKv("SHROUD", cw.shroud, Modifier.weight(1f))
                        GlandKv("KIT", GlandData.kit(size), Modifier.weight(1f))
                    }
                }
            } else {
                val bw = GlandData.bw[size]
                if (bw != null) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        GlandKv("MAX CABLE OD", "${bw.odMax} mm", Modifier.weight(1f))
                        GlandKv("MAX BEDDING Ø", "${bw.beddingMax} mm", Modifier.weight(1f))
                    }
                    Spacer(Modifier.size(8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        GlandKv("SHROUD", bw.shroud, Modifier.weight(1f))
                        GlandKv("KIT", GlandData.kit(size), Modifier.weight(1f))
                    }
                }
            }
            // An alternative equal to the chosen size is dropped, so the note never repeats the
            // headline size.
            val altSize = rec.alt?.takeIf { it != size }
            // The OD text comes from the table of the series in use: a min–max window for CW and
            // only a maximum for BW. If the table lacks the size, the alternative is named without
            // an OD range.
            val altLine = altSize?.let { a ->
                val odRange = if (outdoor) GlandData.cw[a]?.let { "${it.odMin} – ${it.odMax} mm" } else GlandData.bw[a]?.let { "up to ${it.odMax} mm" }
                "Alternative: ${if (outdoor) "CW" else "BW"} $a${if (odRange != null) " (OD $odRange)" else ""}"
            }
            // The alternative comes before the recommendation note, joined by a dot separator. The
            // block and its spacer are drawn only if at least one of them exists.
            if (rec.note != null || altLine != null) { val extraNote = listOfNotNull(altLine, rec.note).joinToString("  ·  "); Spacer(Modifier.size(8.dp)); Text(extraNote, color = c.textSecondary, fontSize = 10.8.sp, lineHeight = 14.sp) }
        }
    }
}

@Composable
private fun A2Result(od: Double?, ok: Color) {
    val c = Bts.colors
    Spacer(Modifier.size(10.dp))
    // A null, zero or negative diameter shows the prompt and returns early, so the range filter
    // only ever sees positive values.
    if (od == null || od <= 0.0) { Text("Enter the measured overall diameter to find the smallest sealing A2 gland.", color = c.textMuted, fontSize = 11.5.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)); return }
    // The filter keeps the order of GlandData.a2 and tests the diameter against each entry's
    // inclusive range in the second slot. The pick below therefore depends on that list being
    // ordered from small to large.
    val fits = GlandData.a2.filter { od in it.second }
    AnimatedVisibility(visible = true, enter = expandVertically() + fadeIn()) {
        if (fits.isEmpty()) {
            // A diameter above 67.9 gets the oversize message. Any other miss, such as one below
            // the smallest range or in a gap between ranges, asks for a re-measure. Example: 70.0
            // gives the first message and 3.0 the second.
            val msg = if (od > 67.9) "Above the A2 75 range (max 67.9 mm) — larger A2 sizes (90–130) exist; check the CMP datasheet." else "No A2 gland accepts $od mm — check the measurement."
            Text(msg, color = c.textMuted, fontSize = 11.5.sp, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp))
        } else {
            BtsResultStrip(accent = ok) {
                // The first matching entry is the smallest gland that seals on this OD.
                val best = fits.first()
                Column(Modifier.padding(12.dp)) {
                    BtsAnimatedValue("A2 ${best.first}", ok, 26.sp)
                    Spacer(Modifier.size(4.dp))
                    // The window is shown with the range's own start and endInclusive, so both
                    // bounds are values the diameter is accepted at.
                    Text("Cable OD window ${best.second.start} – ${best.second.endInclusive} mm", color = c.textSecondary, fontSize = 11.sp)
                }
            }
        }
    }
}

/**
 * A compact label-over-value tile. Callers pass a weighted modifier so that two tiles share one
 * row equally.
 */
@Composable private fun GlandKv(label: String, value: String, modifier: Modifier = Modifier) { val c = Bts.colors; Column(modifier.clip(RoundedCornerShape(10.dp)).background(c.card).padding(horizontal = 10.dp, vertical = 8.dp)) { Text(label, color = c.textMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold); Text(value, color = c.textPrimary, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 2.dp)) } }
/**
 * Internal rather than private, so other screens in the module can show the same warning card.
 */
@Composable internal fun WarnCard(accent: Color, text: String) { val c = Bts.colors; Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = c.cardAlt)) { Row(Modifier.padding(12.dp), verticalAlignment = Alignment.Top) { Text("⚠", color = accent, fontSize = 13.sp); Spacer(Modifier.width(8.dp)); Text(text, color = c.textSecondary, fontSize = 11.sp, lineHeight = 14.5.sp) } } }

@Composable
private fun GlandChip(text: String, isSelected: Boolean, accent: Color, modifier: Modifier = Modifier, compact: Boolean = false, onClick: () -> Unit) {
    val c: BtsColors = Bts.colors
    // Both chip colours animate between the selected and unselected states when isSelected
    // changes, so toggling a chip fades instead of snapping.
    val bg by animateColorAsState(if (isSelected) c.tint(accent) else c.cardAlt, label = "glandChipBg")
    val textColor by animateColorAsState(if (isSelected) accent else c.textSecondary, label = "glandChipText")
    Surface(
        modifier = modifier.clip(RoundedCornerShape(8.dp)).then(if (isSelected) Modifier.border(1.5.dp, accent, RoundedCornerShape(8.dp)) else Modifier).clickable { onClick() },
        shape = RoundedCornerShape(8.dp),
        color = bg
    ) {
        Text(text, modifier = Modifier.padding(horizontal = if (compact) 2.dp else 8.dp, vertical = if (compact) 9.dp else 10.dp), color = textColor, fontSize = if (compact) 12.sp else 12.5.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal, textAlign = TextAlign.Center, lineHeight = 15.sp)
    }
}
