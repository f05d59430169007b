package com.qualemex.relayapp.ui.ctpolarity

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts

/**
 * Schematic of three CT bushings (P1/P2) with their secondary leads wired to a
 * star point and to a relay / burden block. [starOnS1] picks which secondary
 * terminal (S1 or S2) goes to the star point; together with [reversed] it sets
 * the direction of the animated current arrows, which [flowPhase] drives.
 */
@Composable
fun ThreePhaseWiringDiagram(
    reversed: Boolean,
    starOnS1: Boolean,
    flowPhase: Float,
    modifier: Modifier = Modifier,
) {
    // Current direction: reversed polarity and an S1-side star point each flip it.
    val flowUp = reversed xor starOnS1
    val c = Bts.colors
    val palette = rememberCtDiagramPalette()
    // Caption colour: status-normal for an S1-side star point, secondary text otherwise.
    val captionSource = palette.statusNormal
    val captionLoad = c.textSecondary

    // Rounded panel behind the heading and the diagram.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(palette.panel, RoundedCornerShape(16.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("3-Phase Secondary Wiring", color = c.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(
            if (starOnS1) "Star point on S1 side — faces the source"
            else "Star point on S2 side (Std) — faces the protected unit",
            color = if (starOnS1) captionSource else captionLoad,
            fontSize = 11.sp,
        )
        Spacer(Modifier.height(8.dp))
        val gridLine = c.brand.copy(alpha = 0.05f)
        Canvas(
            Modifier
                .fillMaxWidth()
                .aspectRatio(380f / 310f),
        ) {
            // Scale from the 380-wide design space, so every coordinate below is written in design
            // units times k. The 380:310 aspect ratio keeps the height at 310 units.
            val k = size.width / 380f
            drawSchematicGrid(gridLine, 22f * k)
            val phaseColors = listOf(CtPhaseColors.red, CtPhaseColors.yellow, CtPhaseColors.blue)
            val phaseLabels = listOf("R", "Y", "B")
            // Bushing centres sit at 80, 190 and 300 units. The secondary lead columns are offset
            // from these, giving S1 at 36, 146, 256 and S2 at 96, 206, 316.
            val bushingXs = listOf(80f * k, 190f * k, 300f * k)
            val starY = 210f * k
            val termY = 252f * k
            val rightTermX = 340f * k
            // Secondary lead columns left (S1) and right (S2) of each bushing.
            val s1Xs = bushingXs.map { it - 44f * k }
            val s2Xs = bushingXs.map { it + 16f * k }
            // Star-side columns feed the bus; the other three columns run down to the Ia/Ib/Ic
            // relay terminals.
            val starXs = if (starOnS1) s1Xs else s2Xs
            val relayXs = if (starOnS1) s2Xs else s1Xs
            // The bus and earth symbol start at the leftmost star column: 36 units for an S1-side
            // star point, 96 for S2.
            val starMinX = starXs.min()
            for (i in 0..2) {
                val bx = bushingXs[i]
                val rx = bx + 16f * k
                // lx and rx are the same columns as s1Xs[i] and s2Xs[i]; the two sets must move
                // together.
                val lx = bx - 44f * k
                val dotX = bx - 12f * k
                // The S1 lead ends at the bus when the star point is on S1, otherwise at the
                // terminal block. The S2 lead takes the other end.
                val s1EndY = if (starOnS1) starY else termY
                val s2EndY = if (starOnS1) termY else starY
                // S1 lead: up from the polarity dot → across at 38 → down to the star point or relay.
                val s1Color = if (starOnS1) palette.secondaryWinding else phaseColors[i]
                val s2Color = if (starOnS1) phaseColors[i] else palette.secondaryWinding
                val pl = listOf(
                    Offset(dotX, 46f * k), Offset(dotX, 38f * k),
                    Offset(lx, 38f * k), Offset(lx, s1EndY),
                )
                // Segments join consecutive points, so three lines are drawn for the four points.
                for (j in pl.indices.drop(1)) drawLine(s1Color, pl[j - 1], pl[j], strokeWidth = 2.6f * k)
                // S2 lead: down from the bushing's right-hand side.
                drawLine(s2Color, Offset(rx, 70f * k), Offset(rx, s2EndY), strokeWidth = 2.6f * k)
            }
            // Bushings are drawn after the leads so they cover the lead ends.
            for (i in 0..2) {
                val bx = bushingXs[i]
                drawLine(phaseColors[i], Offset(bx, 20f * k), Offset(bx, 106f * k), strokeWidth = 6f * k)
                val tk = 6f * k
                val tp = Path()
                tp.moveTo(bx, 114f * k); tp.lineTo(bx - tk, 102f * k); tp.lineTo(bx + tk, 102f * k); tp.close()
                drawPath(tp, phaseColors[i])
                val bush = Path().apply {
                    // Even-odd filling turns the inner oval into a hole, leaving a ring.
                    fillType = PathFillType.EvenOdd
                    addOval(Rect(bx - 34f * k, 45f * k, bx + 34f * k, 71f * k))
                    addOval(Rect(bx - 20f * k, 51f * k, bx + 20f * k, 65f * k))
                }
                drawPath(bush, palette.blockFill)
                drawOval(palette.outline, Offset(bx - 34f * k, 45f * k), Size(68f * k, 26f * k), style = Stroke(width = 1.4f * k))
                drawOval(palette.outlineSoft, Offset(bx - 20f * k, 51f * k), Size(40f * k, 14f * k), style = Stroke(width = 1.0f * k))
                nativeText(phaseLabels[i], bx, 14f * k, 12f * k, phaseColors[i], halo = palette.labelHalo)
                nativeText("P1", bx + 8f * k, 30f * k, 7.5f * k, palette.label.copy(alpha = 0.8f), align = Paint.Align.LEFT)
                nativeText("P2", bx - 8f * k, 90f * k, 7.5f * k, palette.label.copy(alpha = 0.8f), align = Paint.Align.RIGHT)
                drawCircle(palette.polarityDot, 3f * k, Offset(bx - 12f * k, 46f * k))
                // Generic S1 / S2 letters identify the bushing-local polarity
                // marks, independent of the S1 / S2 lead colours.
                nativeText("S1", bx - 26f * k, 34f * k, 8.5f * k, palette.polarityDot)
                nativeText("S2", bx + 30f * k, 80f * k, 8.5f * k, palette.label)
            }
            // Star-point bus, hopping over each relay lead that crosses it.
            val starColor = palette.starPoint
            val tk = 7f * k
            // Only relay leads strictly between the bus ends get a hop. With an S2-side star, the
            // lead at 36 lies left of the bus start at 96, so two hops remain (146, 256); with S1,
            // all three do.
            val inner = relayXs.filter { it > starMinX && it < rightTermX }.sorted()
            var prevX = starMinX
            for (px in inner) {
                drawLine(starColor, Offset(prevX, starY), Offset(px - tk, starY), strokeWidth = 5f * k, cap = StrokeCap.Round)
                // Semicircular hop over the crossing lead.
                drawArc(
                    starColor,
                    startAngle = 180f, sweepAngle = 180f, useCenter = false,
                    topLeft = Offset(px - tk, starY - tk), size = Size(2f * tk, 2f * tk),
                    style = Stroke(width = 4f * k),
                )
                // Resume the bus past the right edge of the hop, which has radius tk.
                prevX = px + tk
            }
            drawLine(starColor, Offset(prevX, starY), Offset(rightTermX, starY), strokeWidth = 5f * k, cap = StrokeCap.Round)
            // Earth symbol under the left end of the star point.
            drawLine(starColor, Offset(starMinX, starY), Offset(starMinX, starY + 14f * k), strokeWidth = 2.2f * k)
            drawLine(starColor, Offset(starMinX - 10f * k, starY + 14f * k), Offset(starMinX + 10f * k, starY + 14f * k), strokeWidth = 2.2f * k)
            drawLine(starColor, Offset(starMinX - 6f * k, starY + 19f * k), Offset(starMinX + 6f * k, starY + 19f * k), strokeWidth = 2.2f * k)
            drawLine(starColor, Offset(starMinX - 2.5f * k, starY + 24f * k), Offset(starMinX + 2.5f * k, starY + 24f * k), strokeWidth = 2.2f * k)
            // Caption sits in the widest gap of the bus so it clears every hop.
            val capXs = (listOf(starMinX + 12f * k, rightTermX - 6f * k) + inner).sorted()
            var gapStart = capXs.first()
            var gapEnd = capXs.first()
            for ((a, b) in capXs.zipWithNext()) {
                // The strict comparison keeps the first of equal gaps. For S1, 96–206 and 206–316
                // tie at 110, and 96–206 wins.
                if (b - a > gapEnd - gapStart) { gapStart = a; gapEnd = b }
            }
            val starLabelX = (gapStart + gapEnd) / 2f
            nativeText("STAR POINT", starLabelX, starY + 16f * k, 8.5f * k, starColor)
            nativeText(if (starOnS1) "S1 SIDE" else "S2 SIDE (STD)", starLabelX, starY + 27f * k, 8.5f * k, starColor)
            // Star→term link carries the bus down to the neutral terminal.
            drawLine(starColor, Offset(rightTermX, starY), Offset(rightTermX, termY), strokeWidth = 2.6f * k)
            val blockLeft = 20f * k
            val blockW = 332f * k
            val blockH = 44f * k
            drawRoundRect(
                palette.blockFill, Offset(blockLeft, termY), Size(blockW, blockH), CornerRadius(8f * k),
            )
            drawRoundRect(
                palette.outline, Offset(blockLeft, termY), Size(blockW, blockH), CornerRadius(8f * k),
                style = Stroke(width = 1.6f * k),
            )
            val relayTerminalNames = listOf("Ia", "Ib", "Ic")
            for (i in 0..2) {
                nativeText(relayTerminalNames[i], relayXs[i], termY + 18f * k, 10f * k, palette.labelStrong)
            }
            nativeText("In", rightTermX, termY + 18f * k, 10f * k, palette.labelStrong)
            nativeText("RELAY / BURDEN", 190f * k + 4f * k, termY + 36f * k, 9f * k, palette.label)
            val flow = palette.currentFlow.copy(alpha = 0.7f)
            for (i in 0..2) {
                drawCurrentFlow(
                    Offset(relayXs[i], 95f * k), Offset(relayXs[i], termY - 4f * k), flow, flowPhase, flowUp,
                    strokeWidth = 1.8f * k,
                )
                // A fixed arrow at 160 units shows direction even when the animated flow is
                // between pulses. It points up when flowUp is true.
                drawArrowHead(
                    Offset(relayXs[i], 160f * k),
                    if (flowUp) Offset(0f, -1f) else Offset(0f, 1f),
                    palette.currentFlow, 7f * k,
                )
            }
        }
    }
}
