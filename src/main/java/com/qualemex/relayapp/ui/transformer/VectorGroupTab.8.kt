package com.qualemex.relayapp.ui.transformer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

@Composable
private fun SafetyNotesCard() {
    val c = Bts.colors
    // The red accent is resolved against the current theme colours, so the icon, title, tint and
    // border all follow the theme together.
    val warn = BtsAccents.red.on(c)
    // The border uses the warning colour at 40% alpha, which keeps it softer than the
    // full-strength icon and title.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = c.tint(warn)),
        border = BorderStroke(1.dp, warn.copy(alpha = 0.4f))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null content description lets accessibility services skip the icon, because
                // the "Safety Notes" title next to it already carries the meaning.
                Icon(Icons.Default.Warning, null, modifier = Modifier.size(20.dp), tint = warn)
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = "Safety Notes", color = warn, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "1. Ensure only one terminal of HV and one terminal of LV is connected together",
                color = c.textPrimary, fontSize = 13.sp
            )
            // There is less space between the two notes than between the title row and the first
            // note.
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "2. Ensure the additive voltage does not exceed the safe limit",
                color = c.textPrimary, fontSize = 13.sp
            )
        }
    }
}

private fun setCategory(
    containingObject: MutableState<VectorGroupCategory>,
    value: VectorGroupCategory,
) {
    // Writing the state's value is what notifies composables that read it, so they recompose.
    containingObject.value = value
}

private fun setSearchQuery(
    containingObject: MutableState<String>,
    value: String,
) {
    containingObject.value = value
}

private fun setConditionValues(
    containingObject: MutableState<Map<String, String>>,
    values: Map<String, String>,
) {
    // The map is read-only, so a change is made by assigning a new map. Readers of this state then
    // see the whole replaced map at once.
    containingObject.value = values
}

private fun setGroupId(
    containingObject: MutableState<String>,
    value: String,
) {
    containingObject.value = value
}

private fun setSelectedCategory(
    containingObject: MutableState<VectorGroupCategory>,
    value: VectorGroupCategory,
) {
    containingObject.value = value
}

private fun setSelectedGroupId(
    containingObject: MutableState<String>,
    value: String,
) {
    containingObject.value = value
}

/**
 * Reads a colour state used by the category selector.
 */
private fun categoryHighlightColor(containingObject: State<Color>): ULong = containingObject.value.value

/**
 * Reads a colour state used by the category selector.
 */
private fun categoryTextColor(containingObject: State<Color>): ULong = containingObject.value.value

/**
 * Reads a colour state used by the group selector.
 */
private fun groupHighlightColor(containingObject: State<Color>): ULong = containingObject.value.value

/**
 * Reads a colour state used by the group selector.
 */
private fun groupTextColor(containingObject: State<Color>): ULong = containingObject.value.value
