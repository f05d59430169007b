/*
 * Renders the body of a block card inside a caller's Column, which is why it is a ColumnScope
 * extension. It shows a header with the block's title and optional connector and board labels,
 * then one row per terminal in the given list. Each terminal row has a colour stripe looked up by
 * group in RelayLibrary.GROUP_COLOUR, the pin in a fixed-width monospace column, and the signal
 * with optional notes. Text colours and the alternate row colour come from the passed BtsColors.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.BtsColors

/** Body of one block card: a header (slot name, connector, board) then the terminals. */
@Composable
internal fun ColumnScope.BlockCardContent(
    block: RelayLibrary.Block,
    colors: BtsColors,
    rows: List<RelayLibrary.Terminal>,
) {
    // ── Header ────────────────────────────────────────────────────────────
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The title uses slot if it is non-empty, otherwise board, otherwise the literal "Block".
        // weight(1f) gives it the leftover width, so a long title wraps rather than pushing the
        // connector label out of the row.
        Text(
            text = block.slot.ifEmpty { block.board.ifEmpty { "Block" } },
            color = colors.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f),
        )
        // The connector label is left out entirely when it is empty, so the title keeps the full
        // header width.
        if (block.connector.isNotEmpty()) {
            Text(
                text = block.connector,
                color = colors.textMuted,
                fontSize = 11.sp,
            )
        }
    }
    // Board is shown as a second, muted line under the header only when it is non-empty.
    if (block.board.isNotEmpty()) {
        Text(
            text = block.board,
            color = colors.textMuted,
            fontSize = 11.sp,
        )
    }

    // A fixed gap separates the header from the first terminal row.
    Spacer(Modifier.height(6.dp))

    // ── Terminal rows ─────────────────────────────────────────────────────
    rows.forEachIndexed { index, t ->
        // Unknown groups fall back to grey
        val groupBg: Color = RelayLibrary.GROUP_COLOUR[t.group]
            ?.let { Color(it) }
            ?: Color(0xFF888888)
        // Rows are zebra-striped by index. Odd indexes (the second, fourth and so on) get cardAlt,
        // and even indexes stay transparent, so index 0 shows the card's own background.
        val rowBg = if (index % 2 == 1) colors.cardAlt else Color.Transparent
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(rowBg)
                .padding(horizontal = 4.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // group stripe
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(18.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(groupBg),
            )
            // The pin column has a fixed width of 78 dp, so the signal column starts at the same x
            // position in every row whatever the pin length.
            Spacer(Modifier.width(8.dp))
            Text(
                text = t.pin,
                color = colors.textPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                modifier = Modifier.width(78.dp),
            )
            // weight(1f) gives this column all the width left after the stripe and pin, so signal
            // and notes wrap within it.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = t.signal,
                    color = colors.textPrimary,
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                )
                // The notes line is added only when notes are non-empty, so rows without notes
                // stay a single text line tall.
                if (t.notes.isNotEmpty()) {
                    Text(
                        text = t.notes,
                        color = colors.textMuted,
                        fontSize = 10.5.sp,
                        lineHeight = 14.sp,
                    )
                }
            }
        }
    }
}
