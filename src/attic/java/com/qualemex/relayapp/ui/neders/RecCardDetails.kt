/*
 * Shows a rec's detail section inside an animated visibility scope: for each entry in
 * DETAIL_FIELDS with a non-empty value, a muted uppercase label is followed by the value, with
 * date fields reformatted by ukDate. A clickable link to open the rec's type appears only when
 * onOpenType is given.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.BtsColors
import java.util.Locale

@Composable
private fun AnimatedVisibilityScope.RecCardDetails(
    rec: Neders.Rec,
    onOpenType: (() -> Unit)?,
    colors: BtsColors,
    tc: Color,
) {
    return Column(Modifier.padding(top = 8.dp)) {
        // Fields appear in the iteration order of DETAIL_FIELDS.
        for ((key, label) in DETAIL_FIELDS) {
            var value = rec.s(key)
            // Empty values are skipped entirely, label included.
            if (value.isNotEmpty()) {
                Text(
                    text = label.uppercase(Locale.ROOT),
                    color = colors.textMuted,
                    fontSize = 9.5.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 6.dp),
                )
                // This runs after the non-empty check, so ukDate only ever receives non-empty
                // strings.
                if (key in DATE_FIELDS) {
                    value = ukDate(value)
                }

                Text(
                    text = value,
                    color = colors.textSecondary,
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                )
            }
        }
        // When null the link is left out rather than shown disabled.
        if (onOpenType != null) {
            Text(
                "Show everything for this type ›",
                color = tc,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(top = 10.dp)
                    .clickable(onClick = onOpenType),
            )
        }
    }
}
