/*
 * Provides two stateless Compose selectors that each pick an index from a list: a rotary dial
 * drawn on a Canvas and a row of option chips. Neither stores the selection. The caller passes
 * selectedIndex, receives requested indices through onValueChange, and recomposes with the new
 * index. The dial places every value on a 300-degree arc and animates its pointer toward the
 * selected one. Its two arrow buttons step the index by one, with haptic feedback, and stop at the
 * list ends.
 */
package com.qualemex.relayapp.ui.vip300

import android.graphics.Paint
import android.view.HapticFeedbackConstants
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin

/**
 * Reusable rotary dial.
 * 300° arc with one tick mark and white label per value, LEFT/RIGHT buttons.
 */
@Composable
fun <T> RotaryDial(
    label: String,
    values: List<T>,
    selectedIndex: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    subLabel: String = "",
    format: (T) -> String = { it.toString() }
) {
    // Needed inside the Canvas to turn sp text sizes into raw pixels, because the platform Paint
    // takes pixel sizes only.
    val density = LocalDensity.current
    // Host view used by the click handlers to trigger haptic feedback.
    val view = LocalView.current
    val numTicks = values.size

    // Rotation in degrees: ticks span 300° starting at 120° (pointing bottom-left)
    val startAngle = 120f
    val sweepAngle = 300f
    // Angles follow Canvas convention: 0° points right and 90° points down, because y grows
    // downward. With 5 values and index 2, the angle is 120 + 2/4·300 = 270°, straight up.
    // coerceAtLeast(1) keeps the divisor non-zero for a single value, which then sits at 120°.
    val targetAngle = startAngle + (selectedIndex.toFloat() / (numTicks - 1).coerceAtLeast(1)) * sweepAngle

    // Eases the pointer from its previous angle to the new target over 200 ms. The first
    // composition starts directly at the target.
    val animatedAngle = animateFloatAsState(
        targetValue = targetAngle,
        animationSpec = tween(200, easing = FastOutSlowInEasing),
        label = "dialPointerAngle"
    )

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Dial graphic
        Box(modifier = Modifier.size(120.dp), contentAlignment = Alignment.Center) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                val cx = size.width / 2
                val cy = size.height / 2
                // A 4dp margin keeps the labels inside the 120dp box. The 18dp band between outerR
                // and innerR holds the labels.
                val outerR = size.minDimension / 2 - 4.dp.toPx()
                val innerR = outerR - 18.dp.toPx()

                // Background circle
                drawCircle(color = Vip300Colors.dialBackground, radius = innerR, center = Offset(cx, cy))
                // Stroke drawn at the same radius as the fill, so the border rings the filled
                // disc.
                drawCircle(color = Vip300Colors.dialBorder, radius = innerR, center = Offset(cx, cy), style = Stroke(width = 2.dp.toPx()))

                // Tick marks and labels
                val labelPaint = Paint().apply {
                    color = android.graphics.Color.WHITE
                    textSize = with(density) { 9.sp.toPx() }
                    textAlign = Paint.Align.CENTER
                    isFakeBoldText = true
                }

                // Uses the same index-to-angle formula as targetAngle, so a pointer resting at
                // index i lines up exactly with tick i.
                values.forEachIndexed { i, v ->
                    val tickAngle = Math.toRadians((startAngle + (i.toFloat() / (numTicks - 1).coerceAtLeast(1)) * sweepAngle).toDouble())
                    val labelR = outerR - 4.dp.toPx()

                    // Tick line
                    val x1 = cx + (innerR - 2.dp.toPx()) * cos(tickAngle).toFloat()
                    val y1 = cy + (innerR - 2.dp.toPx()) * sin(tickAngle).toFloat()
                    val x2 = cx + (innerR + 2.dp.toPx()) * cos(tickAngle).toFloat()
                    val y2 = cy + (innerR + 2.dp.toPx()) * sin(tickAngle).toFloat()
                    // Each tick is 4dp long, running from 2dp inside the inner circle's edge to
                    // 2dp outside it.
                    drawLine(Vip300Colors.tickMarks, Offset(x1, y1), Offset(x2, y2), strokeWidth = 2.dp.toPx())

                    // Label
                    val lx = cx + labelR * cos(tickAngle).toFloat()
                    val ly = cy + labelR * sin(tickAngle).toFloat()
                    // drawText treats y as the text baseline. Shifting it down 3sp roughly centres
                    // the 9sp label on its point along the arc.
                    drawContext.canvas.nativeCanvas.drawText(
                        format(v), lx, ly + with(density) { 3.sp.toPx() }, labelPaint
                    )
                }

                // Pointer
                val pAngle = Math.toRadians(animatedAngle.value.toDouble())
                // The pointer stops 8dp short of the inner circle, so it never overlaps the tick
                // marks.
                val pLen = innerR - 8.dp.toPx()
                drawLine(
                    color = Vip300Colors.pointer,
                    start = Offset(cx, cy),
                    end = Offset(cx + pLen * cos(pAngle).toFloat(), cy + pLen * sin(pAngle).toFloat()),
                    strokeWidth = 4.dp.toPx()
                )
                // Center dot
                drawCircle(Vip300Colors.pointer, radius = 6.dp.toPx(), center = Offset(cx, cy))
            }
        }

        Spacer(modifier = Modifier.height(2.dp))

        // Label
        Text(
            text = label,
            color = Vip300Colors.labelText,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold
        )

        // Value display
        val valueText = if (values.isNotEmpty() && selectedIndex in values.indices) {
            format(values[selectedIndex]) + if (subLabel.isNotEmpty()) " $subLabel" else ""
        } else ""
        Text(
            text = valueText,
            color = Vip300Colors.valueText,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold
        )

        // LEFT / RIGHT buttons
        Row(modifier = Modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(Vip300Colors.dialBackground)
                    .clickable {
                        // At index 0 a tap does nothing, with no haptic and no callback.
                        if (selectedIndex > 0) { view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); onValueChange(selectedIndex - 1) }
                    },
                contentAlignment = Alignment.Center
            ) { Text("◀", color = Color.White, fontSize = 12.sp) }

            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(Vip300Colors.dialBackground)
                    .clickable {
                        // Mirrors the left button: the index never requests a value past numTicks
                        // - 1.
                        if (selectedIndex < numTicks - 1) { view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); onValueChange(selectedIndex + 1) }
                    },
                contentAlignment = Alignment.Center
            ) { Text("▶", color = Color.White, fontSize = 12.sp) }
        }
    }
}

/**
 * Toggle switch — a row of options with the selected one highlighted.
 */
@Composable
fun ToggleSwitch(
    label: String,
    options: List<String>,
    selectedIndex: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val view = LocalView.current
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        // An empty label drops the caption row entirely, so the chips move up.
        if (label.isNotEmpty()) Text(label, color = Vip300Colors.labelText, style = MaterialTheme.typography.labelSmall)
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
            // The selected chip gets the darker background and bold text. The haptic call sits
            // inside the if, but onValueChange follows the semicolon outside it. So tapping the
            // already selected chip still reports its index, just without feedback.
            options.forEachIndexed { index, option ->
                Box(
                    modifier = Modifier
                        .clip(MaterialTheme.shapes.small)
                        .background(if (index == selectedIndex) Color(0xFF2A2A2A) else Color(0xFF5A5A5A))
                        .clickable { if (index != selectedIndex) view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); onValueChange(index) }
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    contentAlignment = Alignment.Center
                ) { Text(option, color = Color.White, fontSize = 11.sp, fontWeight = if (index == selectedIndex) FontWeight.Bold else FontWeight.Normal) }
            }
        }
    }
}
