/*
 * Turns family metadata into per-index row content for a lazy list; tapping a row passes that
 * family's id to onFamily.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The index must lie inside items. The subtitle shows at most eight distinct versions and adds an
 * ellipsis beyond that, so twelve versions show eight.
 */
fun ddbFamilyItemContent(
    items: List<DdbLibrary.FamilyMeta>,
    accent: Color,
    onFamily: (String) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val f = items[index]
    // Software versions covered by all lists of the family, without repeats.
    val sw = f.sets.flatMap { it.sw }.distinct()
    PickerRow(
        title = "${f.id} - ${f.title}",
        subtitle = "${f.sets.size} lists · software ${sw.take(8).joinToString(", ")}${if (sw.size > 8) " …" else ""}",
        accent = accent,
        onClick = { onFamily(f.id) }
    )
}
