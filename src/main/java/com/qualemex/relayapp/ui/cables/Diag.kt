/*
 * Draws cable cross-section parts onto a Compose DrawScope, with sizes given in units of a
 * 148-unit square scaled to the canvas's shorter side. Each primitive fills its shape first and
 * then strokes an outline in CableInk.outline, so later calls paint over earlier ones. Callers
 * build a section by layering calls, such as rings, then sectors, then strands and callout badges.
 */
package com.qualemex.relayapp.ui.cables

import android.graphics.Paint
import android.graphics.Typeface

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** 148-unit square coordinate canvas: every element is positioned/sized in those units. */
internal class Diag(val s: DrawScope) {
    /**
     * Pixels per unit: a 296 px short side gives u = 2.
     */
    val u = s.size.minDimension / 148f
    /**
     * Centre sits at half the shorter side on both axes, so on a wider-than-tall canvas the
     * drawing stays left-aligned.
     */
    val cx = s.size.minDimension / 2f
    val cy = cx

    /** Filled disc, optionally offset from the centre (eccentric layout). */
    fun disc(r: Float, c: Color, x: Float = cx, y: Float = cy, sw: Float = 1f) {
        // r is in units and is scaled here, but x and y are already pixels.
        s.drawCircle(c, r * u, Offset(x, y))
        s.drawCircle(CableInk.outline, r * u, Offset(x, y), style = Stroke(sw * u))
    }

    /** Annulus between two radii (sheath rings, screen braid, copper bands). */
    fun ring(r0: Float, r1: Float, c: Color) {
        val mid = (r0 + r1) / 2f
        // A stroke centred at the mid radius with width r1 − r0 covers exactly the annulus: r0 =
        // 40 and r1 = 50 give a stroke at radius 45 that is 10 units wide.
        s.drawCircle(c, mid * u, Offset(cx, cy), style = Stroke((r1 - r0) * u))
        s.drawCircle(CableInk.outline, r1 * u, Offset(cx, cy), style = Stroke(0.8f * u))
        s.drawCircle(CableInk.outline, r0 * u, Offset(cx, cy), style = Stroke(0.8f * u))
    }

    /** Stranded wires: dots equally spaced on a circle of radius [rung]. */
    fun wires(rung: Float, wr: Float, n: Int, colors: List<Color>,
              x: Float = cx, y: Float = cy) {
        for (i in 0 until n) {
            val a = i * 2.0 * PI / n
            val wx = x + rung * u * cos(a).toFloat()
            val wy = y + rung * u * sin(a).toFloat()
            // Colours cycle by index, so 7 wires with 2 colours alternate them.
            s.drawCircle(colors[i % colors.size], wr * u, Offset(wx, wy))
            s.drawCircle(CableInk.outline, wr * u, Offset(wx, wy), style = Stroke(0.7f * u))
        }
    }

    /** Pie sectors (individual core insulation, truncated-sector core layouts). */
    fun sectors(r0: Float, r1: Float, n: Int, c: Color,
                gapDeg: Float = 14f, startDeg: Float = -90f) {
        val step = 360f / n
        for (i in 0 until n) {
            // Each sector spans step − gapDeg: with n = 3 and the defaults, the first sector runs
            // from −83° to 23°.
            val a0 = startDeg + i * step + gapDeg / 2
            val a1 = startDeg + (i + 1) * step - gapDeg / 2
            val r0r = Math.toRadians(a0.toDouble())
            val r1r = Math.toRadians(a1.toDouble())
            val p = Path().apply {
                // The outline goes from the inner radius out along a0, along the outer arc to a1,
                // back in, then along the inner arc in reverse, which closes a ring segment.
                moveTo(cx + r0 * u * cos(r0r).toFloat(),
                    cy + r0 * u * sin(r0r).toFloat())
                lineTo(cx + r1 * u * cos(r0r).toFloat(),
                    cy + r1 * u * sin(r0r).toFloat())
                arcTo(Rect(cx - r1 * u, cy - r1 * u, cx + r1 * u, cy + r1 * u),
                    a0, a1 - a0, false)
                lineTo(cx + r0 * u * cos(r1r).toFloat(),
                    cy + r0 * u * sin(r1r).toFloat())
                arcTo(Rect(cx - r0 * u, cy - r0 * u, cx + r0 * u, cy + r0 * u),
                    a1, -(a1 - a0), false)
                close()
            }
            s.drawPath(p, c)
            s.drawPath(p, CableInk.outline, style = Stroke(1.2f * u))
        }
    }

    /** Corrugated sheath: two wavy traces offset by half the band thickness
     *  either side of [rMid], filled between them (even-odd). */
    fun corrug(rMid: Float, amp: Float, band: Float, c: Color, waves: Int = 20) {
        val steps = 140
        // EvenOdd makes the overlap of the two closed traces cancel, so only the band between them
        // is filled.
        val path = Path().apply { fillType = PathFillType.EvenOdd }
        for (wall in 0..1) {
            val dir = if (wall == 0) +band / 2f else -band / 2f
            for (i in 0..steps) {
                val a = i * 2.0 * PI / steps
                // With 20 waves over 140 steps, each wave gets 7 samples.
                val r = (rMid + dir + amp * sin(waves * a)).toFloat() * u
                val px = cx + r * cos(a).toFloat()
                val py = cy + r * sin(a).toFloat()
                if (i == 0) path.moveTo(px, py) else path.lineTo(px, py)
            }
            path.close()
        }
        s.drawPath(path, c)
        s.drawPath(path, CableInk.outline, style = Stroke(0.8f * u))
    }

    /** Stranded conductor: seven individual wires packed in a disc
     *  (6 ring + 1 centre) — "stranded", not a flat disc. */
    fun strand(r: Float, c: Color, x: Float = cx, y: Float = cy) {
        disc(r, c, x, y, sw = 1f)
        // Outer wires sit at 0.55r with radius 0.30r, so they reach 0.85r and stay inside the
        // conductor disc.
        val lay = 0.55f * r
        for (j in 0 until 6) {
            val a = j * PI / 3
            disc(0.30f * r, c,
                x + lay * u * cos(a).toFloat(), y + lay * u * sin(a).toFloat(), sw = 0.9f)
        }
        disc(0.30f * r, c, x, y, sw = 0.9f)
    }

    /** Numbered callout badge. */
    fun badge(x: Float, y: Float, n: Int) {
        s.drawCircle(CableInk.outline, 6.4f * u, Offset(x, y))
        s.drawCircle(CableInk.badgeRing, 6.4f * u, Offset(x, y), style = Stroke(0.8f * u))
        val txt = Paint().apply {
            isAntiAlias = true
            color = android.graphics.Color.WHITE
            textSize = 7.6f * u
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
        // The text is drawn through the native canvas with an Android Paint, and the 2.6-unit drop
        // moves the baseline so the digits sit near the badge centre.
        s.drawContext.canvas.nativeCanvas.drawText(
            n.toString(), x, y + 2.6f * u, txt)
    }

    /** Numbered badges spread evenly around the centre at the given radii. */
    fun callouts(radii: List<Float>, startDeg: Float = -50f) {
        // Badges are numbered from 1 in list order: four radii starting at −50° land at −50°, 40°,
        // 130° and 220°.
        val step = 360f / radii.size
        radii.forEachIndexed { i, r ->
            val a = Math.toRadians((startDeg + i * step).toDouble())
            badge(cx + r * u * cos(a).toFloat(), cy + r * u * sin(a).toFloat(), i + 1)
        }
    }
}
