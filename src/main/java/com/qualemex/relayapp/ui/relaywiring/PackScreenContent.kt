/*
 * Shows the header and model-number box for an open pack, then a horizontally scrolling strip of
 * tab chips. Each edit is normalised, written into the shared model state and saved under a
 * per-pack preference key, and any stored wiring choice is dropped. On every recomposition the
 * current model is decoded against the pack to pick a status note. The selected tab is held by the
 * caller and changed only through onTab.
 */
package com.qualemex.relayapp.ui.relaywiring

import android.content.SharedPreferences

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * Inside a pack: header, model-number box (normalised, saved per pack, and
 * decoded to explain the fitted wiring option), then the tab strip.
 */
@Composable
internal fun PackScreenContent(
    meta: RelayLibrary.PackMeta,
    accent: Color,
    colors: BtsColors,
    model: MutableState<String>,
    ioSel: MutableState<String>,
    prefs: SharedPreferences,
    pack: RelayLibrary.Pack,
    fitted: String?,
    tabs: List<RelayLibrary.Tab>,
    tab: RelayLibrary.Tab,
    onTab: (RelayLibrary.Tab) -> Unit,
) {
    Column(Modifier.padding(12.dp)) {
        Text(
            meta.id,
            color = accent,
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = FontFamily.Monospace,
        )
        Text(meta.title, color = colors.textSecondary, fontSize = 12.sp)
        Spacer(Modifier.height(8.dp))
        BtsTextField(
            value = model.value,
            onValueChange = remember(model, ioSel, prefs, meta) {
                {
                    // Storing the normalised form means the field, the saved preference and the
                    // decode call below all see the same string.
                    model.value = RelayLibrary.normModel(it)
                    // A new model number clears the manually picked wiring option.
                    ioSel.value = ""
                    // The new model and the removal of the saved wiring option go into one editor
                    // batch, applied asynchronously; both keys are suffixed with the pack id, so
                    // each pack keeps its own values.
                    prefs.edit().putString("model.${meta.id}", model.value)
                        .remove("io.${meta.id}").apply()
                }
            },
            label = if (meta.modelFormat.isNotEmpty()) "Model number (${meta.modelFormat})"
                    else "Model number",
            keyboardType = KeyboardType.Ascii,
            modifier = Modifier.fillMaxWidth(),
            accent = accent,
        )
        // Decoding runs only for a non-empty model, so an empty field leaves dec null.
        val dec = if (model.value.isNotEmpty()) RelayLibrary.decode(pack, model.value) else null
        val mmNote = when {
            // With no model text, a non-null fitted is reported as a single fixed build instead of
            // prompting for input.
            dec == null -> if (fitted != null) "Single fixed I/O build."
                           else "Enter the model number to pick the fitted wiring option automatically."
            // Validity is checked before fitted, so a model that does not match the format shows
            // this warning even when an option is fitted. This is also the only case that turns
            // the note orange below.
            !dec.valid -> "That does not match the ${meta.id} format - partial decode on the Decoder tab."
            fitted != null -> "Fitted wiring option $fitted selected from the model number."
            else -> "Decoded - see the Decoder tab."
        }
        Text(
            mmNote,
            Modifier.padding(top = 6.dp),
            color = if (dec != null && !dec.valid) BtsAccents.orange.on(colors)
                    else colors.textMuted,
            fontSize = 11.sp,
        )
        Spacer(Modifier.height(8.dp))
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // A chip shows as selected when its tab equals the current tab. Its click lambda is
            // remembered per onTab and tab, so the same instance is reused across recompositions.
            tabs.forEach { t ->
                Chip(t.label, tab == t, accent, remember(onTab, t) { { onTab(t) } })
            }
        }
    }
}
