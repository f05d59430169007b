/*
 * Draws one labelled switch for an I²t flag. The state lives with the caller, which receives every
 * flip through the callback and passes the new value back in.
 */
package com.qualemex.relayapp.ui.lvcb

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.btsSwitchColors
import com.qualemex.relayapp.ui.theme.Bts

/** I²t on/off switch of an S or G function: on, the delay follows the I²t = k curve. */
@Composable
internal fun I2tToggleRow(i2tOn: Boolean, color: Color, onI2tOnChanged: (Boolean) -> Unit) {
    val colors = Bts.colors
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The label names the delay law in use and takes the accent colour only while the switch
        // is on.
        Text(
            if (i2tOn) "I²t ON (t = k/I²)" else "I²t OFF (t = k)",
            color = if (i2tOn) color else colors.textSecondary,
            fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f),
        )
        // The switch uses the same accent as the label, so the S and G rows differ only by the
        // colour passed in.
        Switch(checked = i2tOn, onCheckedChange = onI2tOnChanged, colors = btsSwitchColors(color))
    }
}
