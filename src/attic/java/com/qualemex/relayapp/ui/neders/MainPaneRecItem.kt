/*
 * Renders one lazy-list row for a rec: the entry at position it holds a numeric index into
 * archive.recs, and expandedState holds the set of rec indices currently expanded. Tapping the
 * card toggles that rec's index in the set, so every row reading the same state sees the change.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
private fun LazyItemScope.MainPaneRecItem(
    items: List<kotlin.Any?>,
    it: Int,
    archive: Neders.Archive,
    expandedState: MutableState<Set<Int>>,
    typeKey: String,
    maker: Neders.Maker?,
) {
    return items[it].let {
                                    // The item must be a Number or this throws ClassCastException;
                                    // 3.0 becomes rec index 3.
                                    val recIdx = (it as Number).toInt()
                                    val rec = archive.recs[recIdx]
                                    val isOpen = expandedState.value.contains(recIdx)
                                    // In the "*" view, show the model of the maker type that lists this rec
                                    val makerModel =
                                        if (typeKey == "*") {
                                            maker?.types
                                                ?.firstOrNull { mt -> mt.recs.contains(recIdx) }
                                                ?.model
                                        } else null

                                    // Remembered per recIdx so the lambda keeps its identity
                                    // across recompositions; it reads expandedState when tapped,
                                    // not when created.
                                    val onToggle: () -> Unit = remember(recIdx) {
                                        {
                                            val expanded = expandedState.value
                                            // Assigns a new Set rather than mutating, so the state
                                            // write is observed; {1, 4} with recIdx 4 becomes {1}.
                                            expandedState.value =
                                                if (recIdx in expanded) expanded - recIdx else expanded + recIdx
                                        }
                                    }

                                    RecCard(
                                        rec = rec,
                                        expanded = isOpen,
                                        makerModel = makerModel,
                                        onToggle = onToggle,
                                        onOpenType = null,
                                    )
                                }
}
