/*
 * Shows a scrolling reference page of wire function letters and their number ranges, built from
 * the data held in WireNumbering. WireNumberingScreen lays out a fixed sequence in one lazy list:
 * a header, one card per entry of WireNumbering.GROUPS in list order, a note on reading the tens
 * digit, then a footer with WireNumbering.RULES and WireNumbering.SOURCE. Each helper reads its
 * colours from Bts.colors, either directly or through the palette passed in by the screen. The
 * teal accent is resolved against that same palette and used for the header title, each card's
 * heading band and its letter glyphs.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors

@Composable
fun WireNumberingScreen() {
    val c = Bts.colors
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { Header(c, BtsAccents.teal.on(c)) }
        // Each group becomes its own lazy item, so cards are composed only as they scroll into
        // view. No key is given, so items are identified by their position in GROUPS.
        items(WireNumbering.GROUPS) { group ->
            GroupCard(group, BtsAccents.teal.on(c))
        }
        item { MiddleDigitNotes(c) }
        item { Footer(c) }
    }
}

@Composable
private fun GroupCard(group: WireNumbering.Group, accent: Color) {
    val c = Bts.colors
    val shape = RoundedCornerShape(14.dp)
    // The 1.dp border is drawn along the same 14.dp rounded shape as the surface, so the outline
    // follows the card's corners.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = c.card,
        border = BorderStroke(1.dp, c.border),
    ) {
        Column {
            // Group heading band.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(c.tint(accent))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fixed 52.dp width matches the letter column in the rows below and the
                // "NUMBERS" label, so all three line up in one left column. The title then takes
                // the rest of the row through weight(1f).
                Text(
                    "LETTER",
                    modifier = Modifier.width(52.dp),
                    color = c.textMuted,
                    fontSize = 9.5.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    group.title,
                    modifier = Modifier.weight(1f),
                    color = c.textPrimary,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // Every second row gets the alternate card colour so that long lists are easier to
            // scan. Index 0 is transparent, index 1 gets cardAlt, index 2 is transparent again,
            // and so on. An empty letters list leaves only the heading band and the numbers row.
            group.letters.forEachIndexed { index, letter ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(if (index % 2 == 1) c.cardAlt else Color.Transparent)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The letter is set in a monospaced face so that glyphs of different widths
                    // take the same space within the 52.dp column.
                    Text(
                        letter.letter,
                        modifier = Modifier.width(52.dp),
                        color = accent,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = FontFamily.Monospace,
                    )
                    Text(
                        letter.function,
                        modifier = Modifier.weight(1f),
                        color = c.textPrimary,
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                    )
                }
            }

            // The divider separates the per-letter rows from the group's shared number ranges.
            HorizontalDivider(color = c.border)

            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
                // The 1.dp top padding moves the small label down so it sits level with the first
                // line of the larger numbers text beside it.
                Text(
                    "NUMBERS",
                    modifier = Modifier.width(52.dp).padding(top = 1.dp),
                    color = c.textMuted,
                    fontSize = 9.5.sp,
                    fontWeight = FontWeight.Bold,
                )
                // weight(1f) gives the range text all the width left after the label column, so
                // long ranges wrap inside the card instead of pushing past its edge.
                Text(
                    group.numbers,
                    modifier = Modifier.weight(1f),
                    color = c.textSecondary,
                    fontSize = 10.5.sp,
                    lineHeight = 14.sp,
                )
            }
        }
    }
}

@Composable
private fun Header(c: BtsColors, accent: Color) {
    Column {
        Text("British wire numbering", color = accent, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
        Text(
            "A wire is named by a function letter and a number. The letters are grouped as EA TS 50-19 " +
                "Table 1 presents them, each group with its number ranges.",
            color = c.textSecondary, fontSize = 12.sp, lineHeight = 17.sp,
        )
    }
}

// The phase coding that the CT and VT number ranges above share, read digit by digit.
@Composable
private fun MiddleDigitNotes(c: BtsColors) {
    Column {
        Text("Reading the tens digit (CT and VT circuits)", color = c.textPrimary, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
        Text(
            "1–2 L1 (red) · 3–4 L2 (yellow) · 5–6 L3 (blue) · 7–8 residual and neutral · " +
                "9 earth wires (90) and test windings (91–99).",
            color = c.textSecondary, fontSize = 11.sp, lineHeight = 15.sp,
        )
    }
}

@Composable
private fun Footer(c: BtsColors) {
    Column {
        Text("Rules", color = c.textPrimary, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
        // Each rule is drawn as its own bulleted line with 4.dp above it. If RULES is empty, only
        // the "Rules" heading and the source line appear.
        WireNumbering.RULES.forEach { rule ->
            Text("• $rule", color = c.textSecondary, fontSize = 11.sp, lineHeight = 15.sp, modifier = Modifier.padding(top = 4.dp))
        }
        Text("Source: ${WireNumbering.SOURCE}", color = c.textMuted, fontSize = 10.5.sp, lineHeight = 14.sp, modifier = Modifier.padding(top = 8.dp))
    }
}
