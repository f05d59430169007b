package com.qualemex.relayapp.ui.transformer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

// SetupCard: a titled section card that lists each setup instruction as a
// numbered row.

@Composable
private fun SetupCard(group: VectorGroupTestData) {
    val ext = Bts.colors
    val orange = BtsAccents.orange.on(ext)
    val textPri = ext.textPrimary
    BtsSectionCard("Test Setup", Icons.Default.Info, orange) {
        // An empty instruction list still shows the titled card, just with no rows.
        group.setupInstructions.forEachIndexed { index, instruction ->
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A corner radius of 12.dp is half the 24.dp size, so the badge draws as a circle.
                // The row's top alignment keeps it beside the first line when an instruction
                // wraps.
                Box(
                    modifier = Modifier.size(24.dp).background(ext.tint(orange), RoundedCornerShape(12.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // forEachIndexed counts from 0, so adding 1 numbers the steps from 1. For
                    // example, index 2 shows as "3".
                    Text(
                        (index + 1).toString(),
                        color = orange,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(Modifier.width(12.dp))
                Text(instruction, color = textPri, fontSize = 14.sp)
            }
        }
    }
}
