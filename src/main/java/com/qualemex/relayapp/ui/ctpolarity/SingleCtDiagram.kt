/*
 * Draws an animated schematic of one current transformer, with primary current running from a
 * busbar through a breaker and the CT ring to the system, and secondary current running from S1/S2
 * down to a relay. SingleCtDiagram builds a titled panel and a Canvas. All canvas geometry is
 * written in a 380-by-225 unit design space and scaled by one factor u, so the picture keeps its
 * proportions at any width. The primary direction comes from reversed, the secondary direction
 * from reversed combined with secondaryReversed, and progress is passed to each flow segment to
 * animate it. drawTerminalPad draws the labeled P1/P2/S1/S2 boxes and adds a glowing dot on the
 * polarity-marked ones.
 */
package com.qualemex.relayapp.ui.ctpolarity

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts

/**
 * reversed flips the primary arrows and label; secondaryReversed flips the secondary relative to
 * the primary; progress is forwarded unchanged to every drawCurrentFlow call.
 */
@Composable
fun SingleCtDiagram(
    reversed: Boolean,
    secondaryReversed: Boolean,
    progress: Float,
    modifier: Modifier = Modifier,
) {
    // Secondary current direction follows the primary, flipped when the secondary wiring is reversed
    val secondaryFlowReversed = reversed xor secondaryReversed
    val colors = Bts.colors
    val pal = rememberCtDiagramPalette()
    // A faint 5% tint of the brand color, so the background grid stays behind the drawing.
    val gridColor = colors.brand.copy(alpha = 0.05f)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(pal.panel, RoundedCornerShape(16.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        androidx.compose.material3.Text("Single CT Cross-Section", color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        androidx.compose.material3.Text("Busbar → CB → CT → System", color = colors.textSecondary, fontSize = 11.sp)
        Spacer(Modifier.height(8.dp))

        // The aspect ratio fixes height at 225/380 of width, so one scale factor fits both axes of
        // the design space.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(380f / 225f),
        ) {
            // One design unit in pixels; for example, a 760 px wide canvas gives u = 2, which
            // places the CT center at (380, 160).
            val u = size.width / 380f
            val gridSpacing = 22f * u
            drawSchematicGrid(gridColor, gridSpacing)

            // px and py both multiply by the same u because the aspect ratio is locked; the two
            // names only mark which axis a value belongs to.
            fun px(x: Float) = x * u
            fun py(y: Float) = y * u

            // Busbar
            drawRoundRect(pal.outline, Offset(px(14f), py(45f)), Size(px(8f), py(70f)), CornerRadius(px(3f)))
            nativeText("BUSBAR", px(10f), py(36f), py(9f), pal.label, Paint.Align.LEFT)

            // primary wire
            drawLine(pal.primaryWinding, Offset(px(22f), py(80f)), Offset(px(344f), py(80f)), px(7f), StrokeCap.Round)

            // circuit breaker
            drawRoundRect(pal.blockFill, Offset(px(48f), py(63f)), Size(px(34f), py(34f)), CornerRadius(px(6f)))
            drawRoundRect(pal.outline, Offset(px(48f), py(63f)), Size(px(34f), py(34f)), CornerRadius(px(6f)), style = Stroke(width = px(1.6f)))
            drawLine(pal.outline, Offset(px(54f), py(91f)), Offset(px(76f), py(69f)), strokeWidth = px(2f))
            nativeText("CB", px(65f), py(110f), py(10f), pal.labelStrong)

            // CT body
            val ctCx = px(190f)
            val ctCy = py(80f)
            // With EvenOdd fill, the area inside both ovals cancels out, so only the band between
            // radius 26 and 44 is filled, leaving the hole the primary wire passes through.
            val ring = androidx.compose.ui.graphics.Path().apply {
                fillType = PathFillType.EvenOdd
                // Rect(center, radius) gives square bounds, so each oval is a circle.
                addOval(androidx.compose.ui.geometry.Rect(Offset(ctCx, ctCy), px(44f)))
                addOval(androidx.compose.ui.geometry.Rect(Offset(ctCx, ctCy), px(26f)))
            }
            drawPath(ring, pal.blockFill)
            drawCircle(pal.outline, px(44f), Offset(ctCx, ctCy), style = Stroke(width = px(1.6f)))
            drawCircle(pal.outlineSoft, px(26f), Offset(ctCx, ctCy), style = Stroke(width = px(1f)))
            nativeText("CT", ctCx, py(27f), py(11f), pal.label)

            val strokeWinding = Stroke(width = px(1.8f))
            // Four short quadratic arcs on the ring's lower right stand for secondary winding
            // turns, all stroked at 85% alpha.
            listOf(
                androidx.compose.ui.graphics.Path().apply {
                    moveTo(px(212f), py(110f))
                    quadraticTo(px(218f), py(105f), px(215f), py(98f))
                },
                androidx.compose.ui.graphics.Path().apply {
                    moveTo(px(203f), py(117f))
                    quadraticTo(px(210f), py(113f), px(208f), py(105f))
                },
                androidx.compose.ui.graphics.Path().apply {
                    moveTo(px(192f), py(121f))
                    quadraticTo(px(200f), py(118f), px(199f), py(110f))
                },
                androidx.compose.ui.graphics.Path().apply {
                    moveTo(px(180f), py(122f))
                    quadraticTo(px(189f), py(121f), px(189f), py(112f))
                },
            ).forEach { path -> drawPath(path, pal.secondaryWinding.copy(alpha = 0.85f), style = strokeWinding) }

            // P1 sits left of the ring and carries the polarity dot; P2 mirrors it on the right
            // without one.
            drawTerminalPad(px(104f), py(70f), u, "P1", pal.polarityDot, pal, polarityDot = true)
            drawTerminalPad(px(249f), py(70f), u, "P2", pal.label, pal, polarityDot = false)

            // System
            val arrow = androidx.compose.ui.graphics.Path().apply {
                moveTo(px(358f), py(80f)); lineTo(px(344f), py(74f)); lineTo(px(344f), py(86f)); close()
            }
            drawPath(arrow, pal.primaryWinding)
            nativeText("SYSTEM", px(376f), py(66f), py(9f), pal.label, Paint.Align.RIGHT)

            val flowColor = pal.currentFlow.copy(alpha = 0.85f)
            // Flow segments run along the wire at y = 80 and leave gaps at 100–136 and 246–280,
            // where the P1 and P2 pads (27 units wide from 104 and 249) sit.
            listOf(28f to 100f, 136f to 246f, 280f to 340f).forEach { (a, b) ->
                drawCurrentFlow(Offset(px(a), py(80f)), Offset(px(b), py(80f)), flowColor, progress, reversed, px(2.4f))
            }
            // The arrow at x = 230 points +x normally and −x when reversed, matching the text
            // label on the next line.
            drawArrowHead(Offset(px(230f), py(80f)), if (reversed) Offset(-1f, 0f) else Offset(1f, 0f), pal.currentFlow, py(9f))
            nativeText(if (reversed) "← P2 to P1" else "P1 to P2 →", px(190f), py(70f), py(9f), pal.currentFlow)

            // Secondary
            drawLine(pal.secondaryWinding, Offset(px(172f), py(120f)), Offset(px(172f), py(140f)), py(3f))
            drawLine(pal.secondaryWinding, Offset(px(208f), py(120f)), Offset(px(208f), py(140f)), py(3f))
            // The S2 pad spans 195–222, so the right secondary lead at x = 208 passes through it,
            // just as the left lead at 171 passes through S1 (158–185).
            drawTerminalPad(py(158f), py(140f), u, "S1", pal.polarityDot, pal, polarityDot = true, small = true)
            drawTerminalPad(py(195f), py(140f), u, "S2", pal.label, pal, polarityDot = false, small = true)

            drawLine(pal.secondaryWinding, Offset(px(171f), py(158f)), Offset(px(171f), py(176f)), py(3f))
            drawLine(pal.secondaryWinding, Offset(px(208f), py(158f)), Offset(px(208f), py(176f)), py(3f))

            // Relay
            drawRoundRect(pal.blockFill, Offset(px(138f), py(172f)), Size(px(104f), py(30f)), CornerRadius(px(6f)))
            drawRoundRect(pal.outline, Offset(px(138f), py(172f)), Size(px(104f), py(30f)), CornerRadius(px(6f)), style = Stroke(width = px(1.6f)))
            nativeText("RELAY", px(190f), py(191f), py(11f), pal.labelStrong)

            // The two legs are given opposite endpoints (left drawn downward, right upward), so a
            // single shared flag makes the current appear to circulate as a loop through the
            // relay.
            drawCurrentFlow(Offset(px(171f), py(159f)), Offset(px(171f), py(175f)), flowColor, progress, secondaryFlowReversed, px(1.8f))
            drawCurrentFlow(Offset(px(208f), py(175f)), Offset(px(208f), py(159f)), flowColor, progress, secondaryFlowReversed, px(1.8f))
            // Screen y grows downward, so (0, 1) points toward the relay; for example, reversed
            // and secondaryReversed both true give false here, which means normal downward flow on
            // the left leg and upward flow on the right.
            val secondaryDir = if (secondaryFlowReversed) Offset(0f, -1f) else Offset(0f, 1f)
            drawArrowHead(Offset(px(171f), py(167f)), secondaryDir, pal.currentFlow, px(7f))
            drawArrowHead(Offset(px(208f), py(167f)), -secondaryDir, pal.currentFlow, px(7f))

            // Secondary status pill, sized to its text
            val status = if (secondaryFlowReversed) "SECONDARY • REVERSED" else "SECONDARY • NORMAL"
            val statusColor = if (secondaryFlowReversed) pal.statusReversed else pal.statusNormal
            val paint = Paint().apply {
                textSize = py(9f)
                typeface = Typeface.DEFAULT_BOLD
            }
            // The pill width is the measured bold 9-unit text plus 24 units, or 12 units of
            // padding per side. The right edge is fixed at 368, so longer text grows the pill
            // leftward.
            val pillW = paint.measureText(status) + px(24f)
            val pillRight = px(368f)
            val pillTop = py(186f)
            val pillH = py(20f)
            // The fill is a translucent wash of the status color, slightly stronger in dark theme
            // (0.15 vs 0.1), drawn under a full-color outline.
            drawRoundRect(
                statusColor.copy(alpha = if (colors.isDark) 0.15f else 0.1f),
                Offset(pillRight - pillW, pillTop),
                Size(pillW, pillH),
                CornerRadius(pillH / 2f),
            )
            drawRoundRect(
                statusColor,
                Offset(pillRight - pillW, pillTop),
                Size(pillW, pillH),
                CornerRadius(pillH / 2f),
                style = Stroke(width = px(1.2f)),
            )
            // The text is centered on the pill's horizontal middle and placed 3.2 units below its
            // vertical middle, similar to the 3.5-unit offset the terminal pads use.
            nativeText(status, pillRight - pillW / 2f, pillTop + pillH / 2f + py(3.2f), py(9f), statusColor)
        }
    }
}

/**
 * left and top are already in pixels, while sizes are in design units multiplied by u. The pad is
 * 27 units wide and 20 tall, or 18 when small. Polarity pads get a slightly heavier border (1.5 vs
 * 1.3).
 */
private fun DrawScope.drawTerminalPad(
    left: Float,
    top: Float,
    u: Float,
    label: String,
    accent: Color,
    pal: CtDiagramPalette,
    polarityDot: Boolean,
    small: Boolean = false,
) {
    val w = 27f * u
    val h = (if (small) 18f else 20f) * u
    drawRoundRect(pal.blockFill, Offset(left, top), Size(w, h), CornerRadius(5f * u))
    drawRoundRect(accent, Offset(left, top), Size(w, h), CornerRadius(5f * u), style = Stroke(width = (if (polarityDot) 1.5f else 1.3f) * u))
    nativeText(label, left + w / 2f, top + h / 2f + 3.5f * u, u * 10f, accent)
    if (polarityDot) {
        // Glowing polarity marker on the pad's top-right corner
        val center = Offset(left + w, top)
        // A radial gradient fades from solid through 35% to transparent over 7 units to form a
        // glow. The solid 3-unit dot drawn after it sits on top of the glow.
        drawCircle(
            Brush.radialGradient(
                listOf(pal.polarityDot, pal.polarityDot.copy(alpha = 0.35f), pal.polarityDot.copy(alpha = 0f)),
                center,
                radius = u * 7f,
            ),
            radius = u * 7f,
            center = center,
        )
        drawCircle(pal.polarityDot, 3f * u, center)
    }
}
