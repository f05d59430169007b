/*
 * Collects a multimeter voltage reading and reveals the derived clamp currents once they exist.
 * The currents and the missing-input label arrive already computed as constructor values. This
 * class only edits the shared voltageReading state and chooses between a hint and the animated
 * result panel. That panel is a CtRatioCurrentContent built from the same values plus the shared
 * range state.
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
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

/**
 * Like the result content, this class is a composable lambda over AnimatedVisibilityScope. It
 * holds plain values and two MutableState handles shared with whoever creates it.
 */
class CtRatioInputContent(
    private val colors: BtsColors,
    private val clampSecondaryCurrent: Double?,
    private val clampPrimaryCurrent: Double?,
    private val clampCtMissing: String?,
    private val cyan: Color,
    private val voltageReading: MutableState<String>,
    private val green: Color,
    private val orange: Color,
    private val selectedRange: MutableState<ClampMeterRange>,
) : @Composable (AnimatedVisibilityScope.() -> Unit) {
    @Composable
    override fun AnimatedVisibilityScope.invoke() {
        Column {
            Text("Multimeter Voltage Reading", color = colors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Every keystroke replaces the stored string without parsing it. weight(1f) gives
                // the field all the row width left beside the fixed-size card.
                BtsTextField(
                    voltageReading.value,
                    { voltageReading.value = it },
                    "Voltage (V or mV)",
                    Modifier.weight(1f),
                    cyan
                )
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = colors.cardAlt
                ) {
                    CtRatioCardContent(colors)
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The hint appears when either current is null. It names the missing input when
            // clampCtMissing is set, and otherwise asks for a multimeter voltage reading.
            if (clampSecondaryCurrent == null || clampPrimaryCurrent == null)
                BtsMissingInputHint("Enter ${clampCtMissing ?: "a multimeter voltage reading"} to see the currents")
            // This is the exact complement of the hint condition, so the hint and the result panel
            // switch on opposite conditions.
            val it = clampSecondaryCurrent != null && clampPrimaryCurrent != null
            // The results expand and fade in when both currents exist, and shrink and fade out
            // otherwise. The selected range state is passed through so the over-range check
            // follows the user's current choice.
            AnimatedVisibility(
                visible = it,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut(),
                content = CtRatioCurrentContent(
                    clampSecondaryCurrent,
                    clampPrimaryCurrent,
                    cyan,
                    green,
                    orange,
                    selectedRange,
                )
            )
        }
    }
}
