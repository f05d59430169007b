package com.qualemex.relayapp.ui.transformer

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors

// ---------------------------------------------------------------------------
// GROUP SELECTOR ROW
//
// Renders a horizontal row of segment pills; the selected one gets a tinted
// accent background and a bold accent-coloured label.
// Colour changes are animated.
// ---------------------------------------------------------------------------
@Composable
private fun GroupSelector(
    groups            : List<VectorGroupTestData>,
    selected          : VectorGroupTestData?,
    onSelect          : (VectorGroupTestData) -> Unit
) {
    val colors      = Bts.colors
    val accentColor = BtsAccents.green.on(colors)

    // The full-width row only centres the segment container, which wraps its pills.
    Row(
        modifier              = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center
    ) {
        // Segment container background
        Row(
            modifier          = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(colors.cardAlt)
                .border(1.dp, colors.border, RoundedCornerShape(8.dp)),
            horizontalArrangement = Arrangement.Start
        ) {
            // Selection matches by name, not identity, so a selection from an older list still
            // highlights its namesake. A null selection highlights nothing, and duplicate names
            // highlight together.
            groups.forEach { group ->
                val isSelected = group.name == selected?.name

                // Each animation state is remembered by its position in this loop, so reordering
                // or resizing groups can give a pill another pill's in-flight colour.
                val bgColor by animateColorAsState(
                    targetValue   = if (isSelected) colors.tint(accentColor) else Color.Transparent,
                    label         = "groupSegBg"
                )
                val textColor by animateColorAsState(
                    targetValue   = if (isSelected) accentColor else colors.textSecondary,
                    label         = "groupSegText"
                )

                // Clipping precedes background and clickable so fill and ripple keep the rounded
                // shape; padding follows clickable so the whole pill is tappable.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(bgColor)
                        .clickable { onSelect(group) }
                        .padding(horizontal = 24.dp, vertical = 10.dp)
                ) {
                    // Weight switches instantly while the colours animate.
                    Text(
                        text       = group.name,
                        color      = textColor,
                        fontSize   = 15.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }
    }
}
