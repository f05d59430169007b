/*
 * Provides the shared input widgets for the Cables tabs. There is a selectable chip, a read-only
 * dropdown driven by an index, a switch for the terminal temperature, and an inline warning. Each
 * one reads colours from Bts.colors and reports user choices through callbacks. None of them holds
 * the chosen value; callers own that state and pass it back in.
 */
package com.qualemex.relayapp.ui.cables

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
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
import com.qualemex.relayapp.ui.components.btsSwitchColors
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors

/** Selectable chip: tinted with [activeColor] and bordered while selected. */
@Composable
internal fun ModeChip(label: String, selected: Boolean, activeColor: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val c = Bts.colors
    // Background and text colour both animate, so toggling fades rather than jumping.
    val bg by animateColorAsState(if (selected) c.tint(activeColor) else c.cardAlt, label = "modeChipBg")
    val textColor by animateColorAsState(if (selected) activeColor else c.textSecondary, label = "modeChipText")
    Surface(
        modifier = modifier.clip(RoundedCornerShape(8.dp)).then(if (selected) Modifier.border(1.5.dp, activeColor, RoundedCornerShape(8.dp)) else Modifier).clickable { onClick() },
        shape = RoundedCornerShape(8.dp),
        color = bg
    ) {
        Text(label, modifier = Modifier.padding(horizontal = 8.dp, vertical = 10.dp), color = textColor, fontSize = 12.5.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal, textAlign = TextAlign.Center, lineHeight = 15.sp)
    }
}

/**
 * Read-only exposed dropdown over [options]. An index outside the list shows the first option.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun StyledDropdown(label: String, options: List<String>, selectedIndex: Int, accentColor: Color, onSelect: (Int) -> Unit) {
    val c = Bts.colors
    // Only the open/closed state lives here. The selection itself comes from the caller each time.
    var open by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = open, onExpandedChange = { open = it }) {
        // An index of -1, such as indexOf for a missing value, shows the first option, and an
        // empty list shows an empty field. The field ignores edits. menuAnchor ties the menu's
        // position to it.
        OutlinedTextField(value = options.getOrElse(selectedIndex) { options.firstOrNull() ?: "" }, onValueChange = {}, readOnly = true, label = { Text(label) }, trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = open) }, modifier = Modifier.menuAnchor().fillMaxWidth(), colors = OutlinedTextFieldDefaults.colors(focusedTextColor = c.textPrimary, unfocusedTextColor = c.textPrimary, focusedBorderColor = accentColor, unfocusedBorderColor = c.border, focusedLabelColor = accentColor, unfocusedLabelColor = c.textSecondary))
        ExposedDropdownMenu(expanded = open, onDismissRequest = { open = false }, modifier = Modifier.background(c.cardAlt).border(1.dp, accentColor.copy(alpha = 0.45f), RoundedCornerShape(4.dp))) {
            // Choosing an item reports its index and closes the menu. The highlight compares
            // against selectedIndex, so an out-of-range index highlights nothing.
            options.forEachIndexed { i, o -> DropdownMenuItem(text = { Text(o, color = if (i == selectedIndex) accentColor else c.textPrimary) }, onClick = { onSelect(i); open = false }) }
        }
    }
}

/**
 * Whether the equipment terminals take a 90 °C conductor. Unchecked, an XLPE cable is rated from
 * the 70 °C (PVC) tables, since its conductor may then run no hotter than the terminals.
 */
@Composable
internal fun TerminationsSection(checked: Boolean, green: Color, orange: Color, colors: BtsColors, onCheckedChange: (Boolean) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Equipment terminals rated 90 °C", color = colors.textPrimary, fontSize = 13.sp, modifier = Modifier.weight(1f))
            // The switch's colour follows its state: green when checked, orange when not.
            Switch(checked = checked, onCheckedChange = onCheckedChange, colors = btsSwitchColors(if (checked) green else orange))
        }
        Spacer(Modifier.height(4.dp))
        // The note under the switch restates which rating tables apply for the current state.
        if (checked) {
            Text("90 °C ratings apply (XLPE tables).", color = green, fontSize = 11.sp)
        } else {
            Text("Terminals at 70 °C: the cable is rated as PVC 70 °C.", color = orange, fontSize = 11.sp)
        }
    }
}

/** Orange warning card shown inline in a form. */
@Composable
internal fun InlineWarning(text: String) {
    // Uses the orange accent resolved against the current theme colours.
    WarnCard(BtsAccents.orange.on(Bts.colors), text)
}
