/*
 * Emits one red-accented chip per flagged type into the enclosing flow row, labelled with the
 * model and archive.restrictedCount of that type's records.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * One chip per flagged type, showing its restricted-record count.
 */
@Composable
internal fun FlowRowScope.MainPaneFlaggedTypes(
    flagged: List<Neders.Type>,
    archive: Neders.Archive,
    colors: BtsColors,
    onType: (String) -> Unit,
) {
    // remember, keyed on onType and t, keeps the same click lambda across recompositions until
    // either of them changes.
    flagged.forEach { t ->
        Chip(
            "${t.model}  ⚠${archive.restrictedCount(t.recs)}",
            false, BtsAccents.red.on(colors),
            remember(onType, t) { { onType(Neders.typeKey(t)) } },
        )
    }
}
