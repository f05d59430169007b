package com.qualemex.relayapp.ui.idmt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.components.BtsResultStrip
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.components.btsSwitchColors
import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * Emits rows into the caller's Column: an input row, a 12 dp gap, then the result strip. isPrimary
 * and isSecondary arrive already computed, and nothing here derives them from the typed setting.
 */
@Composable
private fun ColumnScope.IdmtSectionContent(
    orange: Color,
    isSettingValue: MutableState<String>,
    colors: BtsColors,
    isSettingIsPrimary: MutableState<Boolean>,
    isPrimary: Double,
    isSecondary: Double,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BtsTextField(
            value = isSettingValue.value,
            onValueChange = { s -> isSettingValue.value = s },
            label = "Is Setting (A)",
            modifier = Modifier.weight(1f),
            accent = orange,
        )
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Entry Mode",
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Unchecked means secondary. The label left of the switch lights when unchecked
                // and the one right of it when checked, so exactly one is orange at a time.
                Text(
                    text = "Sec",
                    color = if (!isSettingIsPrimary.value) {
                        orange
                    } else {
                        colors.textMuted
                    },
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                Switch(
                    checked = isSettingIsPrimary.value,
                    onCheckedChange = { isSettingIsPrimary.value = it },
                    colors = btsSwitchColors(orange),
                )
                Text(
                    text = "Pri",
                    color = if (isSettingIsPrimary.value) {
                        orange
                    } else {
                        colors.textMuted
                    },
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }

    Spacer(Modifier.height(12.dp))
    BtsResultStrip(accent = orange) {
        // Both values are passed whichever entry mode is selected.
        IdmtResultContent(
            colors = colors,
            isPrimary = isPrimary,
            orange = orange,
            isSecondary = isSecondary
        )
    }
}
