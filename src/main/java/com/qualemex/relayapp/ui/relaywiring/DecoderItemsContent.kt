/*
 * Shows, inside the caller's Column, how a relay pack reads a typed model string. The pack's
 * format and label-location text appear only when non-empty. An empty model shows a prompt;
 * otherwise RelayLibrary.decode splits it into rows, drawn one per line. Missing values and
 * missing meanings are handled separately, so gaps and unlisted codes stay visible.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors

// Model decoder card: decoded rows as position, field name, value and meaning.
@Composable
internal fun ColumnScope.DecoderItemsContent(
    colors: BtsColors,
    pack: RelayLibrary.Pack,
    model: String,
    accent: Color,
) {
    Text(
        "Model decoder",
        color = colors.textPrimary,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
    if (pack.modelFormat.isNotEmpty()) {
        Text(
            pack.modelFormat,
            color = colors.textSecondary,
            fontSize = 12.sp,
            fontFamily = FontFamily.Monospace,
        )
    }
    if (pack.labelLocation.isNotEmpty()) {
        Text(
            pack.labelLocation,
            color = colors.textMuted,
            fontSize = 11.sp,
            lineHeight = 15.sp,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
    Spacer(Modifier.height(8.dp))
    // An empty model skips decoding, so decode is only called with at least one character.
    if (model.isEmpty()) {
        Text(
            "Type the model number in the box above to decode it.",
            color = colors.textMuted,
            fontSize = 12.sp,
        )
    } else {
        // Decoding runs again on each recomposition and nothing is remembered, so the rows follow
        // the current model and pack.
        RelayLibrary.decode(pack, model).rows.forEach { row ->
            Row(
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(vertical = 3.dp),
            ) {
                // The fixed 44 dp width keeps the position column aligned across rows.
                Text(
                    row.field.pos,
                    color = colors.textMuted,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                    modifier = Modifier.width(44.dp),
                )
                // Weight 1f gives the name and value column the rest of the row's width.
                Column(Modifier.weight(1f)) {
                    Text(
                        row.field.name,
                        color = colors.textSecondary,
                        fontSize = 11.sp,
                    )
                    Row(verticalAlignment = Alignment.Top) {
                        // An empty value is drawn as "?" so the field still shows an entry.
                        Text(
                            row.value.ifEmpty { "?" },
                            color = accent,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                        )
                        Spacer(Modifier.width(8.dp))
                        // A listed meaning shows as is, a value with no meaning shows "not a
                        // listed option", and an empty value with no meaning shows empty text.
                        val meaning = row.meaning
                            ?: if (row.value.isNotEmpty()) "not a listed option" else ""
                        // Only the unlisted-value case is red; a known meaning or an empty value
                        // keeps the primary color.
                        val unknown = row.meaning == null && row.value.isNotEmpty()
                        Text(
                            meaning,
                            color = if (unknown) BtsAccents.red.on(colors) else colors.textPrimary,
                            fontSize = 12.5.sp,
                        )
                    }
                }
            }
        }
    }
}
