/*
 * Renders the model-number lookup in the relay-wiring list: a reference-only notice, a text field,
 * a hint line and a Go button. The text and the hint are MutableStates owned by the caller, so the
 * caller sees every edit and failure message and decides how long they last. Go searches the pack
 * index, then the DDB families, and either hands the match to onJump or onDdbJump or writes a
 * failure message into jumpHint.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors

/** List item with the model-number field that jumps to a matching relay pack or DDB list. */
@Composable
internal fun RelayWiringModelJumpItem(
    teal: Color,
    jump: MutableState<String>,
    jumpHint: MutableState<String>,
    colors: BtsColors,
    index: List<RelayLibrary.PackMeta>,
    families: List<DdbLibrary.FamilyMeta>,
    onJump: (RelayLibrary.PackMeta, String) -> Unit,
    onDdbJump: (DdbLibrary.FamilyMeta, String) -> Unit,
) {
    // The notice is drawn first, above the model-number field, with the teal accent.
    Rule(
        teal,
        "Transcribed from the manufacturer manuals (Relay Library). Reference aid only: the site " +
            "drawings and the diagram printed on the relay remain authoritative.",
    )
    Spacer(Modifier.height(8.dp))
    // KeyboardType.Ascii suits model references that mix letters, digits and symbols.
    BtsTextField(
        jump.value,
        {
            // Editing the model number clears any earlier "no match" hint, so the help text
            // and muted colour come back.
            jump.value = it
            jumpHint.value = ""
        },
        "Model number from the rating label",
        Modifier.fillMaxWidth(),
        teal,
        KeyboardType.Ascii,
    )
    // The hint takes the remaining width through weight(1f), which keeps the Go button pinned to
    // the row's end.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An empty hint means no failed lookup yet. The default help text then shows in the
        // muted colour, and only a failure message turns orange.
        val hint = jumpHint.value.ifEmpty { "Recognises MiCOM, REF615 and Sepam references." }
        // The colour follows the same emptiness test as the text, so the muted default and the
        // orange failure message always switch together.
        val hintColor =
            if (jumpHint.value.isEmpty()) colors.textMuted else BtsAccents.orange.on(colors)
        Text(
            text = hint,
            modifier = Modifier.weight(1f),
            color = hintColor,
            fontSize = 11.sp,
        )
        // Relay packs take priority, and DDB families are searched only when no pack matches.
        // Both jumps receive the normalised model number, not the raw text. The button is
        // disabled for blank input, so an empty or whitespace-only entry never triggers a
        // lookup.
        Button(
            onClick = {
                val detected = RelayLibrary.detectPack(index, jump.value)
                val ddb = if (detected == null) DdbLibrary.detect(families, jump.value) else null
                when {
                    detected != null -> onJump(detected, RelayLibrary.normModel(jump.value))
                    // This branch is reached only when no pack matched and DdbLibrary.detect
                    // returned a family; otherwise the failure text is written, and the next edit
                    // of the field clears it.
                    ddb != null -> onDdbJump(ddb, RelayLibrary.normModel(jump.value))
                    else -> jumpHint.value = "No relay pack or DDB list matches that model number."
                }
            },
            enabled = jump.value.isNotBlank(),
            colors = ButtonDefaults.buttonColors(containerColor = teal, contentColor = colors.background),
            content = {
                Text("Go")
            },
        )
    }
    // A small gap separates this item from whatever follows it in the list.
    Spacer(Modifier.height(4.dp))
}
