/*
 * Renders one row of a torque table as a callable composable. The constructor captures the row's
 * values, a selection flag, a colour palette and a shared unit toggle, and invoke lays these out
 * in four equal-width columns. Reading useNm.value inside invoke subscribes the row to that state,
 * so flipping the toggle recomposes every row that holds the same MutableState.
 */
package com.qualemex.relayapp.ui.torque

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * The three accent colours are used only when isSelected is true. Otherwise the bolt size and both
 * torque values fall back to colors.textPrimary, while the pitch always uses colors.textSecondary.
 */
private class TorqueRowContent(
    private val data: TorqueValue,
    private val isSelected: Boolean,
    private val blue: Color,
    private val colors: BtsColors,
    private val green: Color,
    private val orange: Color,
    private val useNm: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Each child takes weight(1f), so the four cells split the width left after the 12.dp
        // padding evenly, and SpaceBetween has no spare space to hand out.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = data.boltSize, modifier = Modifier.weight(1f),
                color = if (isSelected) blue else colors.textPrimary,
                fontSize = 14.sp, fontWeight = FontWeight.Bold
            )
            Text(
                text = data.pitch, modifier = Modifier.weight(1f),
                color = colors.textSecondary, fontSize = 13.sp, textAlign = TextAlign.Center
            )
            // Both torque cells pass the same useNm.value into formatTorque, so the two columns
            // always show one unit together.
            BtsAnimatedValue(
                text = formatTorque(useNm.value, data.class88),
                color = if (isSelected) green else colors.textPrimary,
                fontSize = 14.sp,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
            // This last cell is end-aligned so its values line up against the row's right edge.
            BtsAnimatedValue(
                text = formatTorque(useNm.value, data.class109),
                color = if (isSelected) orange else colors.textPrimary,
                fontSize = 14.sp,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.End
            )
        }
    }
}
