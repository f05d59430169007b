/*
 * Renders a device code as centered monospace text in a card's column, coloured with the primary
 * text colour from the passed theme colours.
 */
package com.qualemex.relayapp.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.qualemex.relayapp.ui.theme.BtsColors

@Composable private fun ColumnScope.DeviceCodeCardContent(
    colors: BtsColors,
    deviceCode: String,
) {
    // Padding comes before fillMaxWidth, so the text fills the width left after a 16dp inset on
    // each side and centres within it.
    Text(
        deviceCode,
        fontFamily = FontFamily.Monospace,
        style = MaterialTheme.typography.headlineSmall,
        color = colors.textPrimary,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(16.dp).fillMaxWidth(),
    )
}
