/*
 * Draws the DDB search controls into the caller's Column: a text field bound to state.q, two chips
 * toggling state.all, and a hint whose wording follows that flag. Each control writes straight
 * into DdbUiState, so recomposition reflects it, but neither q nor all is saved to prefs.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.theme.BtsColors

/** Search by DDB number or signal name, in this version or in every one held. */
@Composable
fun ColumnScope.DdbVersionItemsContent(
    state: DdbUiState, accent: Color,
    set: DdbLibrary.DdbSet, colors: BtsColors, family: DdbLibrary.Family
) {
    // The Ascii keyboard allows digits, "#" and letters, since the query may be a number or a
    // signal name.
    BtsTextField(
        value = state.q, onValueChange = { state.q = it },
        label = "DDB number (243, #243) or signal name",
        modifier = Modifier.fillMaxWidth(), accent = accent,
        keyboardType = KeyboardType.Ascii
    )
    Spacer(Modifier.height(6.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        // Exactly one chip shows as selected, because both read the same flag with opposite sense.
        Chip("This version", !state.all, accent) { state.all = false }
        // The label counts family.sets, so a family with 3 sets reads "All 3 versions".
        Chip("All ${family.sets.size} versions", state.all, accent) { state.all = true }
    }
    // In single-version mode the count comes from set.rows, so 240 rows show "240 signals in this
    // list."
    Text(
        if (state.all) "Compare a DDB number across every list held, or type a signal name to see its number in each version."
        else "0-based: DDB 0 = Output Relay 1. ${set.rows.size} signals in this list.",
        color = colors.textMuted, fontSize = 11.sp, modifier = Modifier.padding(top = 6.dp)
    )
}
