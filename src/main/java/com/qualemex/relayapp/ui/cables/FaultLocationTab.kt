/*
 * Shows the Faults tab in two cards. One picks a system-voltage band and, for bands that split by
 * cable length, a shorter or longer than 5 km choice. The other picks a TDR distance range and
 * lists the equipment held for it. All three choices are local state that resets when the tab
 * leaves composition.
 */
package com.qualemex.relayapp.ui.cables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsResultStrip
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

/**
 * Fault location: the system-voltage band (with the cable-length split for the bands below 15 kV)
 * and the TDR equipment for a fault-distance range.
 */
@Composable
fun FaultLocationTabContent() {
    val colors = Bts.colors
    val teal = BtsAccents.teal.on(colors)
    val green = BtsAccents.green.on(colors)
    val orange = BtsAccents.orange.on(colors)
    // This state is held only in remember, so the choices reset when the tab is left.
    val voltageBand = remember { mutableStateOf(FaultVoltageBand.UNDER_5KV) }
    val over5km = remember { mutableStateOf(false) }
    val tdrRange = remember { mutableStateOf(TdrRange.UP_TO_8KM) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        BtsSectionCard(title = "Fault Location", icon = Icons.Default.Bolt, accent = teal) {
            // The dropdown works by index. The position in FaultVoltageBand.entries converts the
            // value to an index and back.
            StyledDropdown(
                label = "System Voltage",
                options = FaultVoltageBand.entries.map { band -> band.displayName },
                selectedIndex = FaultVoltageBand.entries.indexOf(voltageBand.value),
                accentColor = teal,
                onSelect = { i -> voltageBand.value = FaultVoltageBand.entries[i] },
            )
            // Hiding the length chips does not reset over5km. Returning to a split band shows the
            // last choice again.
            AnimatedVisibility(
                visible = voltageBand.value.splitByLength,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut(),
            ) {
                Column {
                    Spacer(Modifier.height(12.dp))
                    Text("Cable Length", color = colors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(8.dp))
                    // Equal weight(1f) on both chips splits the row width evenly after the 8dp gap.
                    Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Both chips read the single over5km flag, so exactly one is always shown
                        // as selected and tapping either one deselects the other.
                        ModeChip("< 5 km", !over5km.value, green, Modifier.weight(1f)) { over5km.value = false }
                        ModeChip("> 5 km", over5km.value, green, Modifier.weight(1f)) { over5km.value = true }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            val band = voltageBand.value
            // A suffix is added only for bands that split by length. Example: over5km set gives ",
            // cable > 5 km".
            val length = if (!band.splitByLength) "" else if (over5km.value) ", cable > 5 km" else ", cable < 5 km"
            // The message always names the band, and the chosen length when it applies.
            Text("No fault-location figures are held for ${band.displayName}$length.", color = orange, fontSize = 12.sp)
        }
        BtsSectionCard(title = "TDR Equipment", icon = Icons.Default.Straighten, accent = teal) {
            // TdrRange entries are mapped by index in the same way as the voltage bands above.
            StyledDropdown(
                label = "Cable Length",
                options = TdrRange.entries.map { range -> range.displayName },
                selectedIndex = TdrRange.entries.indexOf(tdrRange.value),
                accentColor = teal,
                onSelect = { i -> tdrRange.value = TdrRange.entries[i] },
            )
            Spacer(Modifier.height(12.dp))
            BtsResultStrip(accent = green) {
                Column(Modifier.weight(1f)) {
                    // Prints one bold line per equipment entry of the chosen range. The entries
                    // come from the enum and are shown as they are.
                    tdrRange.value.equipment.forEach { Text(it, color = green, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
                }
            }
        }
    }
}
