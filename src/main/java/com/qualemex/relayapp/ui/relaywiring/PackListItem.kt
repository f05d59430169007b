/*
 * Renders one row of a pack picker, reading the pack metadata at index i and turning its counts
 * into a dot-separated subtitle; the row accent comes from the brand colour resolved against the
 * theme.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.qualemex.relayapp.ui.theme.BtsColors

/** Model-pack row: id + title, I/O count / terminals / figures / DDB. */
@Composable
internal fun PackListItem(
    items: List<RelayLibrary.PackMeta>,
    brand: String,
    colors: BtsColors,
    onPack: (RelayLibrary.PackMeta) -> Unit,
    i: Int,
) {
    val meta = items[i]
    PickerRow(
        title = "${meta.id} - ${meta.title}",
        subtitle = buildString {
            // The plural suffix is dropped only when ioCount is exactly 1, so 1 gives "1 wiring
            // option" while 0 or 3 give "options".
            append("${meta.ioCount} wiring option${if (meta.ioCount == 1) "" else "s"}")
            append(" \u00b7 ${meta.pinCount} terminals \u00b7 ${meta.figureCount} figures")
            if (meta.ddbCount > 0) append(" \u00b7 ${meta.ddbCount} DDB")
        },
        accent = brandAccent(brand).on(colors),
        onClick = remember(onPack, meta) { { onPack(meta) } },
    )
}
