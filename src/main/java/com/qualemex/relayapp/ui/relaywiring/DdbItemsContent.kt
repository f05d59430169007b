/*
 * Draws the header above the DDB signal list: a title, the pack's DDB source line, a search field,
 * an optional model filter chip and a count line. The search text and the filtered rows both come
 * from the caller through q, onQ, rows and mine. This function only shows q and reports edits
 * through onQ, so the matching itself happens elsewhere.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.theme.BtsColors

@Composable
internal fun ColumnScope.DdbItemsContent(
    colors: BtsColors,
    pack: RelayLibrary.Pack,
    q: String,
    onQ: (String) -> Unit,
    accent: Color,
    rows: List<RelayLibrary.DdbRow>,
    mine: Boolean,
    onMine: () -> Unit,
) {
    Text("DDB signals", color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    Text(pack.ddbSource, color = colors.textMuted, fontSize = 10.5.sp, lineHeight = 14.sp)
    Spacer(Modifier.height(8.dp))
    // The field only passes typed text back through onQ; whoever builds rows must interpret forms
    // like "11" or "#011".
    BtsTextField(q, onQ, "DDB number (11, #011) or text", Modifier.fillMaxWidth(),
        accent = accent, keyboardType = KeyboardType.Ascii)
    // The chip appears only for packs that set ddbModelColumn; mine and onMine go straight to
    // Chip, and the caller applies the resulting filter to rows.
    if (pack.ddbModelColumn != null) {
        Spacer(Modifier.height(6.dp))
        Row {
            Chip("${pack.id} only", mine, accent, onMine)
        }
    }
    // More than 300 rows passed in are counted as matches, of which the first 300 are shown;
    // exactly 300 reads "300 shown".
    val cap = if (rows.size > 300) " match, first 300 shown" else " shown"
    // n is the pack's full row count, while rows.size is whatever the caller passed. For example,
    // 1200 total with 350 passed reads "1200 rows, 350 match, first 300 shown".
    val n = pack.ddbRows.size
    Text("0-based: DDB 0 = Output Relay 1. $n rows, ${rows.size}$cap",
        color = colors.textMuted, fontSize = 11.sp, modifier = Modifier.padding(top = 6.dp))
}
