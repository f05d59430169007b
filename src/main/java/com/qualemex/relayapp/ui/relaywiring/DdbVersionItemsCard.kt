/*
 * Builds the DDB picker from values the caller has already worked out: code, match, set and
 * matchedIds are only read here and never computed. User actions go back through state.enter,
 * which gets typed text after RelayLibrary.normModel has normalised it, and through state.pick,
 * which gets a chip tap. The next recomposition then receives the new selection. As a ColumnScope
 * extension, it must be called inside a Column.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * Card content for picking a DDB list by software version: optional model / code entry,
 * the match status for the entered code, one chip per held list and the notes for the
 * selected list.
 */
@Composable
internal fun ColumnScope.DdbVersionItemsCard(
    colors: BtsColors,
    family: DdbLibrary.Family,
    showInput: Boolean,
    state: DdbUiState,
    accent: Color,
    code: DdbLibrary.Code?,
    match: DdbLibrary.Match?,
    modelKey: String?,
    set: DdbLibrary.DdbSet,
    matchedIds: Set<String>,
) {
    Text(
        "DDB by software version",
        color = colors.textPrimary,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold
    )
    Text(
        family.meta.title,
        color = colors.textMuted,
        fontSize = 11.sp
    )
    if (showInput) {
        Spacer(Modifier.height(8.dp))
        // The field shows state.input rather than local text, so each keystroke appears as
        // whatever state holds after enter has taken the normalised value.
        BtsTextField(
            state.input,
            { state.enter(RelayLibrary.normModel(it)) },
            "Model number, Software Ref. 1 or code (51, B9…)",
            Modifier.fillMaxWidth(),
            accent,
            KeyboardType.Ascii
        )
    }
    Spacer(Modifier.height(6.dp))
    // The status appears only once a code is resolved, and there are three cases. A null match
    // warns that no list exists. An inexact match names the first entry of match.sets as the
    // nearest. An exact match shows green text, for example "2 lists match" when two sets share
    // the code, plus the model when modelKey is non-null.
    code?.let {
        if (match == null) Warn(
            "No DDB list is held for software ${it.code}. Pick the nearest version below and confirm numbers against the relay's PSL in S1 Studio."
        )
        else if (!match.exact) Warn(
            "No list for software ${it.code} - nearest held is ${match.sets.first().label}. DDB numbers can differ between versions: confirm against the relay's PSL in S1 Studio."
        )
        else Text(
            "Software ${it.code} (from ${it.from})" +
                    (if (match.sets.size > 1) ": ${match.sets.size} lists match - board / source variants below." else ": list selected.") +
                    (modelKey?.let { " Model $it." } ?: ""),
            color = BtsAccents.green.on(colors),
            fontSize = 11.5.sp, lineHeight = 15.sp
        )
    }
    // Without a resolved code, the hint depends on showInput. With the field shown it explains
    // where to read the model and version; otherwise it points to the entry above or the chips.
    if (code == null) Text(
        if (showInput) "Model number: rating label under the top flap, or SYSTEM DATA > Model Number. Software Ref. 1 (SYSTEM DATA, cell 0011) reads like P54x____1__051_K - the two characters before _K (here 51) are the software version."
        else "Enter the model number above to select the list for this relay's software (positions 12-13), or pick a version below.",
        color = colors.textMuted, fontSize = 11.sp, lineHeight = 15.sp
    )
    // One chip per held list; lists matching the entered code are ticked
    Spacer(Modifier.height(8.dp))
    Row(
        Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Each chip label adds the board text before its first comma, so board "A,B" gives " · A".
        // A chip is highlighted when its id equals set.id. A tap passes the chip id and the
        // current code string, or null when no code is resolved.
        family.sets.forEach {
            Chip(
                it.label + (if (it.board.isNotEmpty())
                    " · ${it.board.substringBefore(',')}" else "") + if (it.id in matchedIds) " ✓" else "",
                it.id == set.id,
                accent
            ) { state.pick(it.id, code?.code) }
        }
    }
    Spacer(Modifier.height(8.dp))
    // The hardware suffix is added only when set.hw is non-empty.
    Text(
        set.title + if (set.hw.isNotEmpty()) " · hardware ${set.hw}" else "",
        color = colors.textPrimary,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
    Text(
        set.ref,
        color = accent,
        fontSize = 11.sp
    )
    Text(
        set.doc,
        color = colors.textMuted,
        fontSize = 10.5.sp, lineHeight = 14.sp
    )
    // The two warnings never show together. Kind "elements" gets this one whatever complete says,
    // and the partial-list warning needs another kind with complete false.
    if (set.kind == "elements") {
        Spacer(Modifier.height(6.dp))
        Warn(
            "This database gives firmware element names only (no English text). The names below are those element names."
        )
    }
    if (!set.complete && set.kind != "elements") {
        Spacer(Modifier.height(6.dp))
        Warn(
            "Partial list from a manual: repeating blocks (outputs, optos, timers, labels) are printed as first and last rows only, so a number missing here may still exist."
        )
    }
    // The family note comes last and only when non-empty, spaced by padding rather than a Spacer.
    if (family.note.isNotEmpty()) Text(
        family.note,
        modifier = Modifier.padding(top = 6.dp),
        color = colors.textMuted,
        fontSize = 10.5.sp, lineHeight = 14.sp
    )
}
