/*
 * Draws the result strip and, when the expected secondary current is above the selected clamp
 * range's maxCurrentAmps, an amber warning card below it. Nothing is drawn unless both the reading
 * and the secondary amps are non-null. This can happen while the enclosing AnimatedVisibility is
 * still running its exit animation. selectedRange is only read here, never written. Its value
 * supplies both the threshold and the range name shown in the warning.
 */
package com.qualemex.relayapp.ui.ctratio

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.components.BtsResultStrip
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors

/** The result strip and the amps-vs-range warning, shown once both the expected reading and the secondary current are known. */
@Composable
internal fun AnimatedVisibilityScope.CtRatioContentLambdaNested(expectedReadingMv: Double?, expectedSecondaryAmps: Double?, cyan: Color, colors: BtsColors, green: Color, selectedRange: MutableState<ClampMeterRange>) {
    // Smart casts turn both values into non-null Doubles for the strip and the comparison below.
    if ((expectedReadingMv != null) && (expectedSecondaryAmps != null)) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            BtsResultStrip(cyan) {
                CtRatioStripContent(cyan, expectedReadingMv, colors, expectedSecondaryAmps, green)
            }

            // The comparison is strict. With a 2.0 A range maximum, 2.0 A secondary gives no
            // warning and 2.001 A does.
            if (expectedSecondaryAmps > selectedRange.value.maxCurrentAmps) {
                // The amber is resolved against the current theme colours, and colors.tint derives
                // the card background from it, so both follow the theme.
                val amber = BtsAccents.amber.on(colors)
                Spacer(modifier = Modifier .height(8.dp))

                val containerColor = colors.tint(amber)
                val shape = RoundedCornerShape(8.dp)
                Surface(shape = shape, color = containerColor) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                            // The icon is hidden from accessibility services, since the heading
                            // text beside it carries the message.
                            Icon(imageVector = Icons.Filled.Warning, contentDescription = null, modifier = Modifier .size(16.dp), tint = amber)
                            Spacer(Modifier.width(8.dp))
                            Text(text = "Outside ${selectedRange.value.displayName} range", color = amber, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                            // This weighted spacer takes up the rest of the row's width after the
                            // icon and heading.
                            Spacer(Modifier.weight(1f))
                        }
                        Spacer(Modifier.height(4.dp))
                        // The format gives three decimals, so 2.5 shows as "2.500 A". It uses the
                        // default locale, so the decimal mark may be a comma. Text beyond four
                        // lines is cut with an ellipsis.
                        Text(text = "${"%.3f".format(expectedSecondaryAmps)} A secondary exceeds the selected clamp meter range. Accuracy may be reduced or the range could be damaged. Consider lowering the primary input or using a physical inline CT.", color = Color(0xFF757575), fontSize = 11.sp, maxLines = 4, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}
