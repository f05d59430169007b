/*
 * Builds a lazy-list item for one maker's flagged types. When there are any, it shows a
 * red-accented card with a heading and a wrapping row of chips. When the list is empty, it shows a
 * muted card with only a notice.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * The returned lambda captures these arguments, and they are read each time the item is composed.
 */
internal fun mainPaneFlaggedItem(
    flagged: List<Neders.Type>,
    colors: BtsColors,
    maker: Neders.Maker,
    archive: Neders.Archive,
    onType: (String) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    Card(if (flagged.isEmpty()) colors.textMuted else BtsAccents.red.on(colors)) {
        // The heading and the card accent both depend on the same emptiness check. An empty list
        // gives muted colours and the no-records message, and any entries give the red accent and
        // the list heading.
        Text(
            if (flagged.isEmpty()) "No SOPs or recorded restrictions for any ${maker.name} type"
            else "${maker.name} types with SOPs / restrictions",
            color = colors.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        // When the list is empty, the spacer and chip row are skipped, so the card holds only the
        // heading.
        if (flagged.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The row wraps its chips with 6 dp gaps in both directions, and onType is passed
                // through unchanged.
                FlaggedChips(flagged, archive, colors, onType)
            }
        }
    }
}
