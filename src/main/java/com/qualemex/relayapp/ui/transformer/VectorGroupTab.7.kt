package com.qualemex.relayapp.ui.transformer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

@Composable
private fun OverallResultCard(allPassed: Boolean) {
    val colors = Bts.colors
    val passColor = BtsAccents.green.on(colors)
    val failColor = BtsAccents.red.on(colors)
    // One colour drives the tint, border, icon and text, so every part of the card shows the same
    // pass or fail result.
    val resultColor = if (allPassed) passColor else failColor
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colors.tint(resultColor)),
        border = BorderStroke(2.dp, resultColor)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative (no content description) because the text beside it states
            // the same pass/fail result for screen readers.
            Icon(
                if (allPassed) Icons.Default.CheckCircle else Icons.Default.Cancel,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = resultColor
            )
            Spacer(Modifier.width(12.dp))
            Text(
                if (allPassed) "VECTOR GROUP CONFIRMED" else "VECTOR GROUP NOT CONFIRMED",
                color = resultColor, fontSize = 16.sp, fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * An empty string still draws the card with only the icon, so callers decide whether to show it.
 */
@Composable
private fun NotesCard(notes: String) {
    val colors = Bts.colors
    val orange = BtsAccents.orange.on(colors)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colors.tint(orange))
    ) {
        // Top alignment keeps the icon level with the first line when the notes wrap over several
        // lines.
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Icon(Icons.Default.Info, contentDescription = null, modifier = Modifier.size(18.dp),
                tint = orange)
            Spacer(Modifier.width(8.dp))
            // Only the icon takes the orange accent; the note text keeps the primary text colour.
            Text(notes, color = Bts.colors.textPrimary, fontSize = 13.sp)
        }
    }
}
