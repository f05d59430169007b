/*
 * Draws the input half of the CT-ratio screen: a label, a text field for the primary current, and
 * below it either a hint or the expected-reading result. Each edit in the field goes straight into
 * the caller's expectedPrimaryInput state. The caller supplies expectedReadingMv and
 * expectedSecondaryAmps. While the reading is null the hint shows; once it is set, the nested
 * result block expands and fades in.
 */
package com.qualemex.relayapp.ui.ctratio

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.components.BtsMissingInputHint
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.theme.BtsColors

@Composable
internal fun AnimatedVisibilityScope.CtRatioContentLambda(
	colors: BtsColors,
	cyan: Color,
	expectedReadingMv: Double?,
	clampCtMissing: String?,
	expectedPrimaryInput: MutableState<String>,
	expectedSecondaryAmps: Double?,
	green: Color,
	selectedRange: MutableState<ClampMeterRange>
) {
	Column(
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start
	) {
		Text(
			text = "Current You Will Measure",
			color = colors.textSecondary,
			fontSize = 12.sp,
			fontWeight = FontWeight.Medium
		)
		Spacer(modifier = Modifier.height(8.dp))
		// The arguments are positional: the current text, then a setter that stores every edit
		// unparsed into the shared state, then the label, modifier and accent colour.
		BtsTextField(
			expectedPrimaryInput.value,
			{ expectedPrimaryInput.value = it },
			"Primary Current (A)",
			Modifier.fillMaxWidth(),
			cyan,
		)
		Spacer(modifier = Modifier.height(16.dp))
		// When clampCtMissing is null, the hint reads "Enter the primary current you will measure
		// to see the expected reading".
		if (expectedReadingMv == null) {
			BtsMissingInputHint("Enter ${clampCtMissing ?: "the primary current you will measure"} to see the expected reading")
		}
		// This uses the same null test as the hint above, so only one of the two is visible at a
		// time. During the exit animation the content stays composed while the reading is already
		// null, so the nested block re-checks its inputs.
		AnimatedVisibility(
			visible = (expectedReadingMv != null),
			enter = expandVertically().plus(fadeIn()),
			exit = shrinkVertically().plus(fadeOut()),
		) {
			CtRatioContentLambdaNested(
				expectedReadingMv,
				expectedSecondaryAmps,
				cyan,
				colors,
				green,
				selectedRange
			)
		}
	}
}
