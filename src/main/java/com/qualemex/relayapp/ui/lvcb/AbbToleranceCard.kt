/*
 * Turns one trip unit's tolerance record into a card of three labelled text blocks followed by a
 * muted source line. It depends only on the trip unit, so its content changes only when the unit
 * does.
 */
package com.qualemex.relayapp.ui.lvcb

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.calculations.LvcbLogic
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

/** The trip unit's tolerance summary from LvcbLogic.getAbbTolerance. */
@Composable
internal fun AbbToleranceCard(tripUnit: LvcbLogic.AbbTripUnit) {
    val colors = Bts.colors
    val amber = BtsAccents.amber.on(colors)
    // The record is fetched on each composition, and its strings are shown exactly as they come.
    val tol = LvcbLogic.getAbbTolerance(tripUnit)
    BtsSectionCard(title = "Tolerances", icon = Icons.Default.Info, accent = amber) {
        // The label and text pairs keep the fixed order pick-up, normal, degraded, and each block
        // ends with an 8 dp gap before the next.
        listOf(
            "Pick-up" to tol.pickupBand,
            "Normal" to tol.normalSummary,
            "Single-phase (degraded)" to tol.degradedSummary,
        ).forEach { (label, text) ->
            Column {
                Text(label, color = colors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Text(text, color = colors.textPrimary, fontSize = 13.sp)
                Spacer(Modifier.height(8.dp))
            }
        }
        Text("Source: ${tol.source}", color = colors.textMuted, fontSize = 11.sp)
    }
}
