/*
 * Shows the computed clamp currents in a result strip, and warns when the secondary current is
 * above the selected clamp meter range. The class is itself a composable lambda over
 * AnimatedVisibilityScope, so an instance can be passed directly as animated content. It reads the
 * range from shared MutableState during composition, so a range change recomposes the check.
 */
package com.qualemex.relayapp.ui.ctratio

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.qualemex.relayapp.ui.components.BtsResultStrip

class CtRatioCurrentContent(
    private val clampSecondaryCurrent: Double?,
    private val clampPrimaryCurrent: Double?,
    private val cyan: Color,
    private val green: Color,
    private val orange: Color,
    private val selectedRange: MutableState<ClampMeterRange>,
) : @Composable (AnimatedVisibilityScope.() -> Unit) {
    @Composable
    override fun AnimatedVisibilityScope.invoke() {
        // Both currents must be present. The check also smart-casts the nullable fields to Double,
        // and nothing is drawn if either one is missing.
        if (clampSecondaryCurrent != null && clampPrimaryCurrent != null) {
            Column {
                BtsResultStrip(
                    accent = cyan,
                ) {
                    CtRatioResultStripContent(cyan, clampSecondaryCurrent, green, clampPrimaryCurrent, orange)
                }
                // Only the secondary current is compared, and the comparison is strict: with a 2.0
                // A range maximum, a 2.5 A reading shows the warning but exactly 2.0 A does not.
                if (clampSecondaryCurrent > selectedRange.value.maxCurrentAmps) {
                    Spacer(modifier = Modifier.height(8.dp))
                    OverRangeWarning("${formatCurrent(clampSecondaryCurrent)} is above the ${selectedRange.value.displayName} range (${selectedRange.value.maxCurrent}) — the reading is probably clipped; select a higher range and re-read")
                }
            }
        }
    }
}
