/*
 * Draws the RMS and Peak converter section as two linked text fields in a row with a swap icon,
 * then a card showing the conversion formulas. The shared rmsLastEdited flag picks the field that
 * shows the user's raw typed text, while the other field shows the matching calculated value from
 * the constructor. The class writes only the two input strings and the flag. It reads
 * calculatedRms and calculatedPeak exactly as they are passed in.
 */
package com.qualemex.relayapp.ui.power

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.theme.BtsColors

/*
 * PowerScreen.kt — RMS ↔ Peak Converter Section
 * ─────────────────────────────────────────────────────────────────────────────
 * Two linked fields: editing RMS auto-computes Peak; editing Peak auto-computes RMS.
 * Formula:
 *   Peak = RMS × √2
 *   RMS  = Peak ÷ √2
 *
 * Value rounded to 3 decimal places.
 * ─────────────────────────────────────────────────────────────────────────────
 */
private data class PowerScreenSectionContent(
    private val colors: BtsColors,
    private val calculatedRms: Double?,
    private val cyan: Color,
    private val calculatedPeak: Double?,
    private val rmsLastEdited: MutableState<Boolean>,
    private val rmsInput: MutableState<String>,
    private val peakInput: MutableState<String>
) {
    /**
     * Running inside the caller's ColumnScope makes the Row, Spacer and Surface stack vertically,
     * while Modifier.weight on each field works inside the Row's own scope. Typing in RMS sets the
     * flag to true, so RMS echoes rmsInput and Peak shows calculatedPeak formatted to three
     * decimals (14.142136 becomes "14.142", null becomes an empty field). Typing in Peak clears
     * the flag and reverses the roles. "%.3f".format uses the default locale, so the decimal
     * separator follows the device settings.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) = with(columnScope) {
        // ── Input fields ─────────────────────────────────────────────────────
                Row(
                    modifier              = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment     = Alignment.CenterVertically
                ) {
                    // RMS field
                    BtsTextField(
                        value         = if (rmsLastEdited.value) rmsInput.value
                                        else calculatedRms?.let { "%.3f".format(it) } ?: "",
                        onValueChange = { rmsInput.value = it; rmsLastEdited.value = true },
                        label         = "RMS",
                        modifier      = Modifier.weight(1f),
                        accent   = cyan
                    )

                    // ⇄ swap icon
                    Icon(
                        imageVector        = Icons.Default.SwapHoriz,
                        contentDescription = null,
                        tint               = cyan
                    )

                    // Peak field
                    BtsTextField(
                        value         = if (!rmsLastEdited.value) peakInput.value
                                        else calculatedPeak?.let { "%.3f".format(it) } ?: "",
                        onValueChange = { peakInput.value = it; rmsLastEdited.value = false },
                        label         = "Peak",
                        modifier      = Modifier.weight(1f),
                        accent   = cyan
                    )
                }

                // Leaves an 8 dp gap between the input row and the formula card.
                Spacer(Modifier.height(8.dp))

                // The cardAlt background and 10 dp rounded corners set the formula hint apart from
                // the input fields.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape    = RoundedCornerShape(10.dp),
                    color    = colors.cardAlt
                ) {
                    // The text is fixed and does not depend on any input. Its multipliers 1.414
                    // and 0.707 are √2 and 1/√2 rounded to three decimals, which matches the
                    // precision the fields display.
                    Text(
                        text      = "Peak = RMS × √2 (×1.414)  •  RMS = Peak ÷ √2 (×0.707)",
                        modifier  = Modifier.padding(8.dp),
                        color     = colors.textMuted,
                        fontSize  = 11.sp,
                        textAlign = TextAlign.Center
                    )
                }
    }
}
