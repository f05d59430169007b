package com.qualemex.relayapp.ui.transformer

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

@Composable
private fun CategorySelector(
    category: VectorGroupCategory,
    onCategoryChange: (VectorGroupCategory) -> Unit,
) {
    val colors = Bts.colors
    val brandBlue = BtsAccents.blue.on(colors)

    // Scrolls sideways rather than wrapping when the chips overflow the width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // One chip per enum entry, in declaration order; exactly one matches the current category.
        VectorGroupCategory.entries.forEach { cat ->
            val isSelected = cat == category
            // Each chip animates its own colors, so a selection change fades the old chip out and
            // the new one in together.
            val chipBg by animateColorAsState(
                if (isSelected) colors.tint(brandBlue) else colors.cardAlt,
                label = "categoryChipBg"
            )
            val chipText by animateColorAsState(
                if (isSelected) brandBlue else colors.textSecondary,
                label = "categoryChipText"
            )
            // Order matters: clip comes before background and clickable so the fill and ripple
            // stay inside the rounded shape, and padding comes after clickable so the whole chip,
            // padding included, takes taps.
            val chipModifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(chipBg)
                .then(if (isSelected) Modifier.border(1.5.dp, brandBlue, RoundedCornerShape(8.dp)) else Modifier)
                .clickable { onCategoryChange(cat) }
                .padding(horizontal = 14.dp, vertical = 10.dp)
            Box(
                modifier = chipModifier,
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = cat.displayName,
                    color = chipText,
                    fontSize = 13.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}
