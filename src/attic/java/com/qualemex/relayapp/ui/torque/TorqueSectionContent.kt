/*
 * Draws a torque reference section inside a Compose column: a note, a switch between Nm and ft·lb,
 * and a table built from torqueData whose rows can be selected. Unit and selection live in two
 * MutableState values owned by the caller. This code reads and writes them directly, so a change
 * recomposes whatever else observes them. The header's unit label comes from the separate unit
 * string, not from useNm. Each row's body is drawn by TorqueItemContent.
 */
package com.qualemex.relayapp.ui.torque

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.components.btsSwitchColors
import com.qualemex.relayapp.ui.theme.BtsColors

class TorqueSectionContent(
    private val colors: BtsColors,
    private val blue: Color,
    private val orange: Color,
    private val useNm: MutableState<Boolean>,
    private val unit: String,
    private val selectedIndex: MutableState<Int>,
    private val green: Color,
) {
    /**
     * Declared as an invoke extension on ColumnScope, so a caller inside a Column can write
     * instance() and the children stack vertically in that column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // General info note under the header
        Text(
            "Dry threads, standard coarse pitch • ISO 898-1 classes 8.8 / 10.9, μ ≈ 0.14",
            color = colors.textSecondary, fontSize = 12.sp,
        )

        Spacer(Modifier.height(12.dp))

        // Unit toggle: Nm — ft·lb
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Nm",
                color = if (useNm.value) blue else colors.textMuted,
                fontSize = 16.sp, fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.width(12.dp))
            // The switch's checked state means ft·lb, so it shows the inverse of useNm and writes
            // the inverse back. Turning it on sets useNm to false, which mutes the Nm label and
            // turns the ft·lb label orange. The switch colour follows the current unit.
            Switch(
                checked = !useNm.value,
                onCheckedChange = { useNm.value = !it },
                colors = btsSwitchColors(if (useNm.value) blue else orange),
            )
            Spacer(Modifier.width(12.dp))
            Text(
                "ft·lb",
                color = if (!useNm.value) orange else colors.textMuted,
                fontSize = 16.sp, fontWeight = FontWeight.Bold,
            )
        }

        Spacer(Modifier.height(16.dp))

        // Table card
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(colors.cardAlt),
        ) {
            // Every header cell has weight 1f, so the four columns each take a quarter of the row
            // width.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.tint(blue))
                    .padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text("Size", modifier = Modifier.weight(1f),
                    color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text("Pitch", modifier = Modifier.weight(1f),
                    color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center)
                // The unit is interpolated into the header, so with unit "Nm" this cell reads "8.8
                // (Nm)".
                Text("8.8 ($unit)", modifier = Modifier.weight(1f),
                    color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center)
                Text("10.9 ($unit)", modifier = Modifier.weight(1f),
                    color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End)
            }

            // Full-opacity divider under the header. The dividers between rows use half alpha
            // instead.
            HorizontalDivider(color = colors.border)

            // A selectedIndex of -1, or any value outside the list's indices, matches no row, so
            // nothing is highlighted.
            torqueData.forEachIndexed { i, t ->
                val isSelected = i == selectedIndex.value
                // Selection takes priority over striping. If row 2 is selected it gets the blue
                // tint instead of cardAlt. Other rows alternate, with even rows on cardAlt and odd
                // rows on card.
                val bgColor = when {
                    isSelected -> colors.tint(blue)
                    i % 2 == 0 -> colors.cardAlt
                    else -> colors.card
                }
                // A click toggles selection. With row 1 selected, tapping row 3 selects 3, and
                // tapping row 3 again sets -1.
                Surface(
                    // Tapping the selected row again clears the selection
                    onClick = { selectedIndex.value = if (selectedIndex.value == i) -1 else i },
                    modifier = Modifier.fillMaxWidth(),
                    color = bgColor,
                ) {
                    // The MutableState itself is passed down, not its value, so the row can read
                    // the current unit.
                    TorqueItemContent(t, isSelected, blue, colors, green, orange, useNm)
                }
                // Dividers go only between rows, so n rows get n-1 dividers and none follows the
                // last.
                if (i < torqueData.lastIndex) {
                    HorizontalDivider(color = colors.border.copy(alpha = 0.5f))
                }
            }
        }
    }
}
