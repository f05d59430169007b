/*
 * Shows one I/O option as a header, an optional title, an option switcher, a block of non-empty
 * stats and optional notes. The caller owns the selection: option is the one displayed, and chip
 * taps report the tapped option's identifier through onIo. fitted marks at most one chip with a
 * check, matched by option identifier. Empty text fields are hidden rather than shown blank.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * Card body for an I/O option: the "Option N" header with its title, a chip row
 * for choosing between options (only when `opts.size > 1`), and the key/value stat block.
 */
@Composable
fun ColumnScope.WiringItemOption(
    option: RelayLibrary.IoOption,
    opts: List<RelayLibrary.IoOption>,
    fitted: String?,
    accent: Color,
    onIo: (String) -> Unit,
    colors: BtsColors,
) {
    Text(
        "Option ${option.option}",
        color = colors.textPrimary,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
    // The title line is left out entirely when the title is empty.
    if (option.title.isNotEmpty()) {
        Text(
            option.title,
            color = colors.textSecondary,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
    // With zero or one option there is nothing to switch between, so the chip row and its spacer
    // are skipped.
    if (opts.size > 1) {
        Spacer(Modifier.height(8.dp))
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            opts.forEach { o ->
                Chip(
                    "${o.option}${if (o.option == fitted) " ✓" else ""}",
                    active = o.option == option.option,
                    accent = accent,
                ) { onIo(o.option) }
            }
        }
    }
    Spacer(Modifier.height(6.dp))
    // Inputs 8 and outputs 4 give "8 optos / 4 relays", and a null outputs gives "8 optos". A null
    // inputs gives an empty value, which the filter then drops even if outputs is set. Any pair
    // with an empty value is removed, so only populated stats appear.
    val rows = listOf(
        "Case" to option.case,
        "Inputs / outputs" to if (option.inputs != null) "${option.inputs} optos" + (option.outputs?.let { " / $it relays" } ?: "") else "",
        "Drawing" to option.drawing,
        "Manual pages" to option.pages,
    ).filter { it.second.isNotEmpty() }
    // The remaining rows are drawn in the fixed order listed above.
    rows.forEach { (k, v) -> KeyValue(k, v) }
    // The notes come last, in smaller muted text, and only when they are non-empty.
    if (option.notes.isNotEmpty()) {
        Text(
            option.notes,
            color = colors.textMuted,
            fontSize = 11.sp,
            lineHeight = 15.sp,
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}
