/*
 * Renders five fixed torque notes in a Compose column, each tagged with one of four
 * caller-supplied colours. Because invoke extends ColumnScope, it runs inside the caller's column
 * and nests its own.
 */
package com.qualemex.relayapp.ui.torque

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Notes content for the BtsSectionCard in TorqueScreen.
 */
internal class TorqueNotesContent(
    private val green: Color,
    private val orange: Color,
    private val yellow: Color,
    private val cyan: Color
) {
    /**
     * Card content; renders the note items in a column spaced 8dp apart.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The order is fixed, and the last two notes both use cyan.
            NoteItem("Class 8.8 = Standard high tensile", green)
            NoteItem("Class 10.9 = Higher tensile", orange)
            // The percentage is display text only; nothing here adjusts a torque value.
            NoteItem("Reduce by 15-20% for lubricated threads", yellow)
            NoteItem("Always check manufacturer specs", cyan)
            NoteItem("Equipment values are from manufacturer documentation", cyan)
        }
    }
}
