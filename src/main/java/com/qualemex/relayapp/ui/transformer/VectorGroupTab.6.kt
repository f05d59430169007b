package com.qualemex.relayapp.ui.transformer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

// Card that shows one test condition: its measurement inputs, and a pass or fail
// state once every input has a value.
@Composable
private fun ConditionCard(
    condition: TestCondition,
    inputs: Map<String, String>,
    onInputChange: (String, String) -> Unit,
    onFieldFocused: (String) -> Unit
) {
    val colors = Bts.colors
    val blue = BtsAccents.blue.on(colors)
    val green = BtsAccents.green.on(colors)
    val red = BtsAccents.red.on(colors)

    // Gather measurements and compute result
    val values: List<Double?> = condition.measurements.mapIndexed { idx, _ ->
        inputs["${condition.conditionNumber}_$idx"]?.toDoubleOrNull()
    }
    // An empty measurement list also counts as all filled, so evaluateCondition then receives an
    // empty list. Any text that does not parse counts as missing, including a lone "." or an empty
    // string, and keeps the result pending.
    val allFilled = values.all { it != null }
    // The result stays null until every field holds a parseable number. Null drives the neutral
    // border, hides the badge and shows the criteria hint instead of a verdict.
    val conditionPass: Boolean? = if (allFilled) evaluateCondition(values, condition.criteriaCheck) else null

    // Card border color based on pass/fail
    val borderStroke: BorderStroke = when (conditionPass) {
        // The border thickens from 1dp to 2dp only once there is a verdict, so pending cards look
        // lighter than decided ones.
        true -> BorderStroke(2.dp, green)
        false -> BorderStroke(2.dp, red)
        null -> BorderStroke(1.dp, colors.border)
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colors.card),
        border = borderStroke
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .background(colors.tint(blue), RoundedCornerShape(8.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    Text(
                        "Condition ${condition.conditionNumber}",
                        color = blue, fontSize = 13.sp, fontWeight = FontWeight.Bold
                    )
                }

                // Pass/Fail badge
                if (conditionPass != null) {
                    // conditionPass is smart-cast to Boolean inside this null check.
                    val passColor = if (conditionPass) green else red
                    val passText = if (conditionPass) "PASS" else "FAIL"
                    Row(
                        modifier = Modifier
                            .background(colors.tint(passColor), RoundedCornerShape(8.dp))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = if (conditionPass) Icons.Default.CheckCircle else Icons.Default.Cancel,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = passColor
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            passText,
                            color = passColor, fontSize = 13.sp, fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            Spacer(Modifier.height(12.dp))

            Text(
                "Measure voltage between:",
                color = colors.textSecondary, fontSize = 13.sp
            )

            Spacer(Modifier.height(8.dp))

            // idx is zero-based in the input key but shown one-based in the label. For example,
            // condition 3's second measurement is stored as "3_1" and labelled "2.".
            condition.measurements.forEachIndexed { idx, measurement ->
                val inputKey = "${condition.conditionNumber}_$idx"
                // This key must match the one built for the values list above, or the verdict
                // would read different entries than the fields edit. A missing entry shows as an
                // empty field.
                val inputValue = inputs[inputKey] ?: ""

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "${idx + 1}. ${measurement.description}",
                            color = colors.textPrimary, fontSize = 13.sp
                        )
                        Text(
                            measurement.symbol,
                            color = blue, fontSize = 12.sp
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    OutlinedTextField(
                        value = inputValue,
                        onValueChange = { v ->
                            // Accept only empty input or a plain decimal number
                            if (v.isEmpty() || v.matches(Regex("^\\d*\\.?\\d*$"))) {
                                // A rejected edit is not forwarded, so the field keeps showing the
                                // last accepted text.
                                onInputChange(inputKey, v)
                            }
                        },
                        modifier = Modifier
                            .width(100.dp)
                            .onFocusChanged { if (it.isFocused) onFieldFocused(inputKey) },
                        textStyle = TextStyle(fontSize = 14.sp),
                        placeholder = {
                            Text("0.0", color = colors.textSecondary, fontSize = 14.sp)
                        },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                        shape = RoundedCornerShape(8.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = colors.textPrimary,
                            unfocusedTextColor = colors.textPrimary,
                            cursorColor = blue,
                            focusedBorderColor = blue,
                            unfocusedBorderColor = colors.border
                        )
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // Criteria summary + result
            val criteriaBg = when (conditionPass) {
                true -> colors.tint(green)
                false -> colors.tint(red)
                // The pending state uses a faint green wash instead of tint(green). The alpha is
                // slightly stronger on dark themes: 0.08 versus 0.05.
                null -> green.copy(alpha = if (colors.isDark) 0.08f else 0.05f)
            }
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = criteriaBg
            ) {
                // The pass and fail branches differ only in icon, label and colour. The pending
                // branch shows the criteria prefixed with "Pass criteria:" and no icon.
                when (conditionPass) {
                    true -> {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.CheckCircle, null, Modifier.size(16.dp), tint = green)
                                Spacer(Modifier.width(6.dp))
                                Text("PASS", color = green, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                            }
                            Spacer(Modifier.height(6.dp))
                            Text(
                                condition.criteriaSummary,
                                color = colors.textSecondary,
                                fontSize = 12.sp
                            )
                        }
                    }
                    false -> {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Cancel, null, Modifier.size(16.dp), tint = red)
                                Spacer(Modifier.width(6.dp))
                                Text("FAIL", color = red, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                            }
                            Spacer(Modifier.height(6.dp))
                            Text(
                                condition.criteriaSummary,
                                color = colors.textSecondary,
                                fontSize = 12.sp
                            )
                        }
                    }
                    null -> {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(
                                "Pass criteria: ${condition.criteriaSummary}",
                                color = green, fontSize = 12.sp
                            )
                        }
                    }
                }
            }
        }
    }
}
