/*
 * Draws a rec's type as a small extra-bold uppercase label tinted with the given color.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

@Composable
private fun RecCardTypeLabel(
    tc: Color,
    rec: Neders.Rec,
) {
    // Locale.ROOT keeps the uppercasing the same on every device, whatever its language setting.
    return Text(
        rec.type.uppercase(Locale.ROOT),
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = tc,
        fontSize = 10.sp,
        fontWeight = FontWeight.ExtraBold,
    )
}
