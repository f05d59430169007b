/*
 * Provides the small composables that the relay wiring views share: a selectable chip, a card with
 * an accent strip, a warning line, a tappable picker row, an accent rule, a label and value line,
 * and the home row for wire numbers. They take their colours from Bts.colors and an accent passed
 * in. brandAccent maps a brand name to the accent that brand's rows use.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.ToolAccent

// Small building blocks shared by the Relay Wiring views.

/** A selectable chip; [active] draws it in the accent. */
@Composable
fun Chip(label: String, active: Boolean, accent: Color, onClick: () -> Unit) {
    val c = Bts.colors
    // The active chip fills with a tint of the accent and borders in the accent. The inactive chip
    // uses the alternate card colour and the plain border.
    val bg = if (active) c.tint(accent) else c.cardAlt
    Surface(
        modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp), color = bg,
        border = BorderStroke(1.dp, if (active) accent else c.border),
    ) {
        Text(
            label, modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            color = if (active) accent else c.textSecondary, fontSize = 12.sp,
            fontWeight = if (active) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

/** A card with an accent strip down its left edge. */
@Composable
fun Card(accent: Color, content: @Composable ColumnScope.() -> Unit) {
    val c = Bts.colors
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp), color = c.card, border = BorderStroke(1.dp, c.border),
    ) {
        // The Min intrinsic height lets the strip's fillMaxHeight match the content's height
        // instead of collapsing or growing.
        Row(Modifier.height(IntrinsicSize.Min), verticalAlignment = Alignment.Top) {
            Box(Modifier.width(4.dp).fillMaxHeight().background(accent))
            // weight(1f) gives the content all the width left after the 4 dp strip.
            Column(Modifier.padding(12.dp).weight(1f), content = content)
        }
    }
}

/** An orange warning line. */
@Composable
fun Warn(text: String) {
    val orange = BtsAccents.orange.on(Bts.colors)
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
        Text("⚠", color = orange, fontSize = 12.sp)
        Spacer(Modifier.width(6.dp))
        Text(text, color = orange, fontSize = 11.sp, lineHeight = 14.5.sp)
    }
}

/** A tappable row: title and subtitle, with a chevron in the accent. */
@Composable
fun PickerRow(title: String, subtitle: String, accent: Color, onClick: () -> Unit) {
    val c = Bts.colors
    Surface(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp), color = c.card, border = BorderStroke(1.dp, c.border),
    ) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, color = c.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = c.textMuted, fontSize = 11.sp, lineHeight = 14.sp)
            }
            Text("›", color = accent, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** The accent of a brand's rows: Schneider's relay lines in its green, ABB in its red, else teal. */
fun brandAccent(brand: String): ToolAccent {
    // Matching is on the lowercased name, so case does not matter. The first branch wins when a
    // name matches both, and anything unmatched falls back to teal.
    val b = brand.lowercase()
    return when {
        "schneider" in b || "micom" in b || "sepam" in b -> BtsAccents.schneider
        "abb" in b -> BtsAccents.abb
        else -> BtsAccents.teal
    }
}

/** A notice set off by an accent rule down its left edge. */
@Composable
fun Rule(accent: Color, text: String) {
    // Same intrinsic-height trick as Card, so the 3 dp rule runs the full height of the wrapped
    // text.
    Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
        Box(Modifier.width(3.dp).fillMaxHeight().background(accent))
        Spacer(Modifier.width(10.dp))
        Text(text, color = Bts.colors.textSecondary, fontSize = 11.sp, lineHeight = 15.sp)
    }
}

/** One label / value line of a stat block. */
@Composable
fun KeyValue(key: String, value: String) {
    val c = Bts.colors
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
        // The fixed 120 dp key column lines up the values of successive rows.
        Text(key, Modifier.width(120.dp), color = c.textMuted, fontSize = 11.5.sp)
        Text(value, Modifier.weight(1f), color = c.textPrimary, fontSize = 12.sp)
    }
}

/** The home row that opens the wire-numbering reference. */
@Composable
fun WireNumbersRow(accent: Color, onClick: () -> Unit) {
    PickerRow(
        "Wire numbers",
        "British wire numbering: function letters and number ranges (EA TS 50-19)",
        accent,
        onClick,
    )
}
