package com.qualemex.relayapp.ui.ctpolarity

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.toArgb
import kotlin.math.sqrt

/**
 * 12 px dash, 8 px gap: a 20 px period, so an offset looping over 0–20 animates seamlessly.
 */
private val DASH_INTERVALS = floatArrayOf(12f, 8f)

/**
 * Draws a segment with a dashed "energy flow" pattern whose dash phase
 * advances with [dashOffset]; animating that offset moves the dashes along the
 * conductor to show current direction.
 */
fun DrawScope.drawCurrentFlow(
    start: Offset,
    end: Offset,
    color: Color,
    dashOffset: Float,
    reversed: Boolean = false,
    strokeWidth: Float = 3f
) {
    // Sign flip makes one increasing offset move the dashes in opposite directions.
    val phase = if (reversed) dashOffset else -dashOffset
    drawLine(
        color = color,
        start = start,
        end = end,
        strokeWidth = strokeWidth,
        pathEffect = PathEffect.dashPathEffect(DASH_INTERVALS, phase)
    )
}

/** Animated dashed flow along a polyline through [points]. */
fun DrawScope.drawCurrentFlowPath(
    points: List<Offset>,
    color: Color,
    dashOffset: Float,
    reversed: Boolean = false,
    strokeWidth: Float = 3f
) {
    // Fewer than two points draws nothing. Every segment uses the same phase, so the pattern
    // restarts at each vertex.
    for (i in 0 until points.size - 1) {
        drawCurrentFlow(points[i], points[i + 1], color, dashOffset, reversed, strokeWidth)
    }
}

/** A small filled arrowhead based at [position] pointing along [direction]. */
fun DrawScope.drawArrowHead(
    position: Offset,
    direction: Offset,
    color: Color,
    size: Float = 10f
) {
    val len = sqrt(direction.x * direction.x + direction.y * direction.y)
    // A zero-length direction has no unit vector; dividing would give NaN.
    if (len == 0f) return
    val ux = direction.x / len
    val uy = direction.y / len
    // With size 10 the tip is 10 px ahead and the base is 9 px wide (0.45 × size each side).
    val tip = Offset(position.x + ux * size, position.y + uy * size)
    // perpendicular
    val px = -uy * size * 0.45f
    val py = ux * size * 0.45f
    val left = Offset(position.x - px, position.y - py)
    val right = Offset(position.x + px, position.y + py)
    val path = Path().apply {
        moveTo(tip.x, tip.y)
        lineTo(left.x, left.y)
        lineTo(right.x, right.y)
        close()
    }
    drawPath(path, color)
}

/**
 * Draws vector text via the native canvas, with an optional [halo] stroke
 * drawn behind it when the halo colour is not transparent. [align] anchors the
 * x position: LEFT, CENTER or RIGHT.
 */
fun DrawScope.nativeText(
    text: String,
    x: Float,
    y: Float,
    textSize: Float,
    color: Color,
    align: Paint.Align = Paint.Align.CENTER,
    bold: Boolean = true,
    halo: Color = Color.Transparent
) {
    val canvas = drawContext.canvas.nativeCanvas
    // The halo is stroked first so the fill lands on top. Width is textSize / 6, for example 4 px
    // at size 24.
    if (halo.alpha > 0f) {
        val h = Paint().apply {
            this.color = halo.toArgb()
            this.textSize = textSize
            this.textAlign = align
            this.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = textSize / 6f
        }
        canvas.drawText(text, x, y, h)
    }
    val fg = Paint().apply {
        this.color = color.toArgb()
        this.textSize = textSize
        this.textAlign = align
        this.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        isAntiAlias = true
    }
    canvas.drawText(text, x, y, fg)
}

/** Direction from [from] to [to]. */
fun directionBetween(from: Offset, to: Offset) = Offset(to.x - from.x, to.y - from.y)

/** Square grid of lines, [spacing] apart, across the whole draw area. */
fun DrawScope.drawSchematicGrid(color: Color, spacing: Float) {
    var x = 0f
    // Spacing must be positive, or these loops never end.
    while (x < size.width) {
        drawLine(color, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
        x += spacing
    }
    var y = 0f
    while (y < size.height) {
        drawLine(color, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
        y += spacing
    }
}
