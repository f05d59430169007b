/*
 * Shows a centered, two-line prompt for the transformer calculator that names the next missing
 * input. The nullable primary and secondary voltages decide the main line, and a fixed, muted line
 * below restates the full input requirement.
 */
package com.qualemex.relayapp.ui.transformer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.theme.BtsColors

private class TransformerHintContent(
    private val primaryKV: Double?,
    private val secondaryKV: Double?,
    private val colors: BtsColors
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The when checks the primary voltage first, so when both voltages are null only the
            // primary is asked for. With primaryKV = 33.0 and secondaryKV = null the text reads
            // "Enter a secondary voltage (kV) to calculate". Once both voltages are non-null it
            // asks for a power rating or a current.
            Text(
                text = "Enter ${when { primaryKV == null -> "a primary voltage (kV)"; secondaryKV == null -> "a secondary voltage (kV)"; else -> "a power rating or a primary/secondary current" }} to calculate",
                color = colors.textSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Need: Both voltages + (Power OR one current)",
                color = colors.textMuted,
                fontSize = 12.sp
            )
        }
    }
}
