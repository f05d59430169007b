/*
 * Picks and shows a centered two-line hint from the state of the inputs, with a main message above
 * a smaller muted suggestion.
 */
package com.qualemex.relayapp.ui.curveid

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.calculations.CurveIdLogic
import com.qualemex.relayapp.ui.theme.BtsColors

@Composable
internal fun TmsHintContent(
    validTestPoints: List<CurveIdLogic.TestPoint>,
    tms: Double?,
    colors: BtsColors,
    tmsUnknown: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        // Cases are checked in order: too few valid points first, then a missing or non-positive
        // TMS while TMS is known, otherwise the no-fit message.
        val (line1, line2) = when {
            validTestPoints.size < 2 -> "Enter at least 2 test points (I/Is above 1× with a trip time)" to "Suggested multiples: 2×, 5×, 10×, 20×"
            // With TMS marked unknown, a missing TMS is not reported, e.g. tms = null with
            // tmsUnknown true falls through to the no-fit text, while tms = 0.0 with TMS known
            // gives this prompt.
            !tmsUnknown.value && (tms == null || tms <= 0.0) -> "Enter a time multiplier (TMS) to identify the curve" to "Or switch TMS to Unknown to estimate it from the points"
            else -> "No standard curve fits these test points" to "Check the I/Is multiples and trip times"
        }
        Text(
            text = line1,
            color = colors.textSecondary,
            fontSize = 14.sp,
            textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(8.dp))
        // The second line is a smaller, muted suggestion.
        Text(text = line2,
            color = colors.textMuted,
            fontSize = 12.sp,
            textAlign = TextAlign.Center)
    }
}
