/*
 * Returns the body for one index of a record list. It finds the record's archive location and
 * renders a RecCard that can expand and, when located, jump.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * mlabel keeps only the text after the first '|', so ("A", "A|B") shows "A · B".
 */
internal fun mainPaneItemContent(
    items: List<Neders.Rec>,
    archive: Neders.Archive,
    expanded: MutableState<Set<Int>>,
    onMaker: (String) -> Unit,
    onType: (String) -> Unit,
    onQuery: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { idx ->
    val r = items[idx]
    val loc = remember(r.i) { Neders.locate(archive, r.i) }
    val isExpanded = expanded.value.contains(r.i)
    val mlabel = loc?.let { "${it.first} · ${it.second.substringAfter('|')}" }
    val toggle = remember(r) { recToggle(r, expanded) }
    val jump = loc?.let {
        // When locate returns null, jump is also null. These keys rebuild the action whenever a
        // callback or the located pair changes.
        remember(onMaker, it.first, onType, it.second, onQuery) {
            pairAction(onMaker, it.first, onType, it.second, onQuery)
        }
    }
    RecCard(r, isExpanded, mlabel, toggle, jump)
}
