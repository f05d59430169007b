/*
 * Renders a transformer winding diagram card in Compose. It derives the HV and LV winding shapes
 * from the connection text, places the terminals on a canvas, and draws the windings, terminal
 * dots and labels. On top of that it draws a dashed link and a pulsing highlight on the terminals
 * being measured. The composable takes the probe pair from selectedKey, or else from the first
 * measurement of the current condition that has no saved reading. Parsing helpers turn text such
 * as "1U and 2u" into TerminalId pairs, which then look up positions in per-winding maps keyed 1
 * and 2. The LV terminals and their label offsets are rotated by the same clock angle, so each
 * label stays with its dot.
 */
package com.qualemex.relayapp.ui.transformer

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

/**
 * Winding diagram component.
 *
 * Draws the HV winding (left) and LV winding (right) based on the vector group connection type,
 * highlights the active measurement probe pair with a pulsing glow, and shows the link connection.
 *
 * @param group The vector group test data (determines winding connection types)
 * @param inputs Map of saved readings: key "$condNum_$measIdx" → value string
 * @param selectedKey Currently selected measurement in "$condNum_$measIdx" format (optional)
 * @param conditionIndex Index of the current condition (used to pick the first measurement without a
 *   reading when no usable measurement is selected)
 */
@Composable
fun WindingDiagram(
    group: VectorGroupTestData,
    inputs: Map<String, String>,
    selectedKey: String? = null,
    conditionIndex: Int = 0,
    modifier: Modifier = Modifier
) {
    // The shape is chosen by a case-insensitive substring match on each connection description
    // (see windingShape).
    val hvShape = windingShape(group.primaryConnection)
    val lvShape = windingShape(group.secondaryConnection)

    // Takes the first setup step that starts with "Connect" in any case and drops its first seven
    // characters. For example, "Connect 1N and 2n" becomes "1N and 2n", which parses to (1,"N")
    // and (2,"n"). If no step matches or parsing fails, linkPair stays null and no link is drawn.
    val linkPair = group.testSetupSteps
        .firstOrNull { it.startsWith("Connect", ignoreCase = true) }
        ?.drop("Connect".length)
        ?.trim()
        ?.let { parseProbePair(it) }

    // Both passes below set these together: activeMeasurement and activeCondNum drive the header
    // text, and probePair drives the canvas highlight.
    var activeMeasurement: TestMeasurement? = null
    var activeCondNum: Int? = null
    var probePair: Pair<TerminalId, TerminalId>? = null

    if (selectedKey != null) {
        // The key must split into exactly two integers. For example, "3_1" means condition number
        // 3 and measurement list index 1, while "3_1_x" or "a_1" is ignored. The condition is
        // matched by conditionNumber, not by its list position.
        val parts = selectedKey.split("_")
        if (parts.size == 2) {
            val condNum = parts[0].toIntOrNull()
            val measIdx = parts[1].toIntOrNull()
            if (condNum != null && measIdx != null) {
                val cond = group.conditions.firstOrNull { it.conditionNumber == condNum }
                val meas = cond?.measurements?.getOrNull(measIdx)
                if (meas != null) {
                    // If the description does not parse, probePair stays null even though
                    // activeMeasurement is set. The fallback then runs and replaces
                    // activeMeasurement only if it finds a measurement without a reading.
                    probePair = parseProbePair(meas.description)
                    activeMeasurement = meas
                    activeCondNum = condNum
                }
            }
        }
    }

    // Fall back to the first measurement of the current condition that has no reading yet
    if (probePair == null) {
        // Here conditionIndex is a list position, but the inputs key is built from conditionNumber
        // so it matches the saved-reading keys. A null or empty value counts as not yet read.
        val cond = group.conditions.getOrNull(conditionIndex)
        if (cond != null) {
            for (i in cond.measurements.indices) {
                val key = "${cond.conditionNumber}_$i"
                if (inputs[key].isNullOrEmpty()) {
                    // The loop breaks on the first unread measurement even if its description
                    // yields no probe pair, so later unread measurements are not tried.
                    probePair = parseProbePair(cond.measurements[i].description)
                    activeMeasurement = cond.measurements[i]
                    activeCondNum = cond.conditionNumber
                    break
                }
            }
        }
    }

    // Both animations share one transition with the same 800 ms tween in reverse mode. Alpha and
    // scale therefore pulse in step: alpha 0.3 at scale 1.0, rising to alpha 1.0 at scale 2.2.
    val infiniteTransition = rememberInfiniteTransition(label = "probeGlow")
    val probeAlpha by infiniteTransition.animateFloat(
        initialValue = 0.3f, targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ), label = "pulseAlpha"
    )
    val probeScale by infiniteTransition.animateFloat(
        initialValue = 1.0f, targetValue = 2.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ), label = "pulseScale"
    )

    // Theme colours are read once per composition and captured by the Canvas draw lambda below.
    val bts = Bts.colors
    val accentCyan = BtsAccents.cyan.on(bts)
    val accentOrange = BtsAccents.orange.on(bts)
    val accentGreen = BtsAccents.green.on(bts)
    val textSecondary = bts.textSecondary
    val border = bts.border
    val textPrimary = bts.textPrimary
    val card = bts.card
    val textMuted = bts.textMuted

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(card, RoundedCornerShape(16.dp))
            .border(1.dp, border, RoundedCornerShape(16.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Winding Diagram", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            if (activeMeasurement != null) {
                Text(
                    "Cond. $activeCondNum · Measure ${activeMeasurement.symbol}",
                    color = accentCyan, fontSize = 12.sp, fontWeight = FontWeight.Medium
                )
            } else {
                Text("All measurements complete", color = bts.textSecondary, fontSize = 12.sp)
            }
        }
        Spacer(modifier = Modifier.height(8.dp))

        // All geometry is in pixels. The winding radius is the smaller of 16% of the width and 30%
        // of the height. For example, a 1000×600 px canvas gives min(160, 180) = 160. The HV
        // centre sits at 27% of the width, the LV centre at 73%, and both at 55% of the height.
        Canvas(modifier = Modifier.fillMaxWidth().height(230.dp)) {
            val w = size.width
            val h = size.height
            val dotR = 8f
            val winR = minOf(w * 0.16f, h * 0.30f)
            val hvCX = w * 0.27f
            val lvCX = w * 0.73f
            val cy = h * 0.55f

            // Builds a new Paint on every call and draws bold text centred horizontally on x, with
            // y as the baseline.
            fun nativeText(text: String, x: Float, y: Float, textSize: Float, color: Color) {
                drawContext.canvas.nativeCanvas.drawText(
                    text, x, y,
                    android.graphics.Paint().apply {
                        this.color = color.toArgb()
                        this.textSize = textSize
                        this.textAlign = android.graphics.Paint.Align.CENTER
                        this.typeface = android.graphics.Typeface.DEFAULT_BOLD
                        isAntiAlias = true
                    }
                )
            }

            // clockAngle is used directly as degrees of rotation for the LV terminals only.
            // Because screen y points down, a positive angle turns them clockwise.
            val phase = group.clockAngle.toFloat()
            val hvPos = terminalPositions(hvShape, hvCX, cy, winR, true)
            val lvPos = terminalPositions(lvShape, lvCX, cy, winR, false, phase)

            // The keys match the winding digit parsed from a terminal token, so "1U" looks in
            // hvPos and "2u" looks in lvPos. Any other digit finds no position.
            val terminalsByWinding = mapOf(1 to hvPos, 2 to lvPos)

            nativeText("HV", hvCX, 28f, 30f, textMuted)
            nativeText("LV", lvCX, 28f, 30f, textMuted)

            // Two vertical strokes 10 px apart around the midline represent the core, running from
            // 18% to 88% of the height.
            val coreW = 3f
            val coreY1 = h * 0.18f
            val coreY2 = h * 0.88f
            val coreX = w / 2f - 5f
            drawLine(border, Offset(coreX, coreY1), Offset(coreX, coreY2), strokeWidth = coreW)
            drawLine(border, Offset(w / 2f + 5f, coreY1), Offset(w / 2f + 5f, coreY2), strokeWidth = coreW)

            drawWindingLines(hvShape, hvPos, textSecondary)
            drawWindingLines(lvShape, lvPos, textSecondary)

            // The HV call passes no rotation, while the LV call passes phase so its label offsets
            // turn with the rotated terminals.
            drawTerminalDots(hvShape, hvPos, dotR, true, ringColor = textPrimary, fillColor = card, labelColor = textPrimary)
            drawTerminalDots(lvShape, lvPos, dotR, false, phase, ringColor = textPrimary, fillColor = card, labelColor = textPrimary)

            if (linkPair != null) {
                val (lp1, lp2) = linkPair
                // The lookup is case-sensitive: HV maps use uppercase keys and LV maps use
                // lowercase. A token like "2U" therefore finds nothing, and the link is skipped
                // unless both ends resolve.
                val x1 = terminalsByWinding[lp1.winding]?.get(lp1.terminal)
                val x2 = terminalsByWinding[lp2.winding]?.get(lp2.terminal)
                if (x1 != null && x2 != null) {
                    drawLine(accentOrange, x1, x2, strokeWidth = 2.5f,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 7f), 0f))
                    nativeText("link", (x1.x + x2.x) / 2f, (x1.y + x2.y) / 2f - 14f, 20f, accentOrange)
                }
            }

            if (probePair != null) {
                val (pp1, pp2) = probePair
                val x1 = terminalsByWinding[pp1.winding]?.get(pp1.terminal)
                val x2 = terminalsByWinding[pp2.winding]?.get(pp2.terminal)

                // Each end that resolves gets a glow, even when the other end does not. With dotR
                // 8, the outer halo radius pulses from 28 to 61.6 px, the middle one from 16 to
                // 35.2 px, and the solid core stays at 9 px.
                listOfNotNull(x1, x2).forEach { center ->
                    drawCircle(accentCyan.copy(alpha = probeAlpha * 0.15f), probeScale * dotR * 3.5f, center)
                    drawCircle(accentCyan.copy(alpha = probeAlpha * 0.4f), probeScale * dotR * 2.0f, center)
                    drawCircle(accentCyan, dotR + 1f, center)
                }

                // The connecting dashed line needs both ends. Its alpha follows the pulse at half
                // strength.
                if (x1 != null && x2 != null) {
                    drawLine(accentCyan.copy(alpha = probeAlpha * 0.5f), x1, x2, strokeWidth = 2f,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 5f), 0f))
                }

            }
        }

        // Compact Legend — horizontal single row
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 2 dp corner radius keeps the link swatch square, while a 5 dp radius on the 10 dp
            // probe swatch makes it a circle, matching the dot highlight.
            Box(modifier = Modifier.size(10.dp).background(accentOrange, RoundedCornerShape(2.dp)))
            Spacer(modifier = Modifier.width(4.dp))
            Text("Link", color = bts.textSecondary, fontSize = 10.sp)
            Spacer(modifier = Modifier.width(16.dp))
            Box(modifier = Modifier.size(10.dp).background(accentCyan, RoundedCornerShape(5.dp)))
            Spacer(modifier = Modifier.width(4.dp))
            Text("Measure here", color = bts.textSecondary, fontSize = 10.sp)
        }
    }
}

/* ───── Parse a terminal token: winding digit followed by terminal name ───── */

private fun parseTerminalId(s: String): TerminalId? {
    // The first character must be a digit, and the rest is kept as written, case included. "1U"
    // gives (1,"U"), "12U" gives (1,"2U"), and "U" or "" gives null.
    if (s.length < 2) return null
    val winding = s[0].digitToIntOrNull() ?: return null
    val terminal = s.substring(1)
    return TerminalId(winding, terminal)
}

/* ───── Parse "<terminal> and <terminal>" ───── */

private fun parseProbePair(description: String): Pair<TerminalId, TerminalId>? {
    // The split uses the exact lowercase " and " with its spaces, so "1U And 2u" stays one part
    // and is rejected. Text with two " and " separators yields three parts and is rejected too.
    val parts = description.split(" and ")
    if (parts.size != 2) return null
    val tokA = parts[0].trim()
    val tokB = parts[1].trim()
    val a = parseTerminalId(tokA) ?: return null
    val b = parseTerminalId(tokB) ?: return null
    return a to b
}

/* ───── Winding shape from group.primaryConnection / secondaryConnection ───── */

private fun windingShape(description: String): WindingShape {
    // Delta is tested first, so a description that contains both words counts as Delta. Anything
    // else, including an empty string, is treated as single-phase.
    return when {
        description.contains("Delta", ignoreCase = true) -> WindingShape.DELTA
        description.contains("Star", ignoreCase = true)  -> WindingShape.STAR
        else                                             -> WindingShape.SINGLE_PHASE
    }
}

/* ───── Rotate a point around a centre by an angle (degrees) ───── */

private fun rotateOffset(point: Offset, center: Offset, angleDeg: Float): Offset {
    // A zero angle returns the input point unchanged. Otherwise this is a plain 2D rotation about
    // center. In screen coordinates, a point at (0,-r) from the centre rotated by 30° lands at
    // (0.5r, -0.866r), which is clockwise.
    if (angleDeg == 0f) return point
    val rad = Math.toRadians(angleDeg.toDouble())
    val cos = kotlin.math.cos(rad).toFloat()
    val sin = kotlin.math.sin(rad).toFloat()
    val dx = point.x - center.x
    val dy = point.y - center.y
    return Offset(
        center.x + dx * cos - dy * sin,
        center.y + dx * sin + dy * cos
    )
}

/* ───── Rotate a direction vector by an angle (degrees) ───── */

private fun rotateVector(v: Offset, angleDeg: Float): Offset {
    // This is the same rotation without translation, used for label offsets, which are relative
    // vectors rather than points.
    if (angleDeg == 0f) return v
    val rad = Math.toRadians(angleDeg.toDouble())
    val cos = kotlin.math.cos(rad).toFloat()
    val sin = kotlin.math.sin(rad).toFloat()
    return Offset(v.x * cos - v.y * sin, v.x * sin + v.y * cos)
}

/* ───── Terminal positions for complete transformer symbol ───── */

private fun terminalPositions(
    shape: WindingShape, cx: Float, cy: Float, r: Float, isHV: Boolean,
    rotationDeg: Float = 0f
): Map<String, Offset> {
    // Star and delta place U at the top, V at lower right and W at lower left, 120° apart (0.866 ≈
    // sin 60°), with star adding N at the centre. Single-phase places P and N 0.7r above and below
    // the centre.
    val raw = when (shape) {
        WindingShape.STAR -> {
            val up   = Offset(cx, cy - r)
            val rt   = Offset(cx + 0.866f * r, cy + 0.5f * r)
            val lt   = Offset(cx - 0.866f * r, cy + 0.5f * r)
            val nt   = Offset(cx, cy)
            mapOf("U" to up, "V" to rt, "W" to lt, "N" to nt)
        }
        WindingShape.DELTA -> {
            val up   = Offset(cx, cy - r)
            val rt   = Offset(cx + 0.866f * r, cy + 0.5f * r)
            val lt   = Offset(cx - 0.866f * r, cy + 0.5f * r)
            mapOf("U" to up, "V" to rt, "W" to lt)
        }
        WindingShape.SINGLE_PHASE -> {
            val p = Offset(cx, cy - 0.7f * r)
            val n = Offset(cx, cy + 0.7f * r)
            mapOf("P" to p, "N" to n)
        }
    }
    // LV terminals use lowercase names
    val base = if (isHV) raw else raw.mapKeys { it.key.lowercase() }
    if (rotationDeg == 0f) return base

    // Rotate around the winding circle's centre (not canvas centre)
    val center = Offset(cx, cy)

    // Rotate all terminal positions around the centre
    return base.mapValues { (_, pos) -> rotateOffset(pos, center, rotationDeg) }
}

/* ───── Draw winding connection lines ───── */

private fun DrawScope.drawWindingLines(
    shape: WindingShape,
    pos: Map<String, Offset>,
    color: Color
) {
    // Star draws spokes from the neutral to every other terminal. If no N key exists, nothing is
    // drawn.
    when (shape) {
        WindingShape.STAR -> {
            val nEntry = pos.entries.firstOrNull { it.key.equals("N", true) }
            if (nEntry != null) {
                val nt = nEntry.value
                pos.forEach { (key, pt) ->
                    if (!key.equals("N", true)) drawLine(color, nt, pt, strokeWidth = 2.5f)
                }
            }
        }
        WindingShape.DELTA -> {
            // Delta closes the triangle by pairing each key with the next one modulo the count
            // (U→V, V→W, W→U). This depends on insertion order, which mapOf, mapKeys and mapValues
            // keep.
            val keys = pos.keys.toList()
            for (i in keys.indices) {
                val a = pos[keys[i]]!!
                val b = pos[keys[(i + 1) % keys.size]]!!
                drawLine(color, a, b, strokeWidth = 2.5f)
            }
        }
        WindingShape.SINGLE_PHASE -> {
            // Single-phase joins the first two positions, which are P then N in insertion order.
            val vals = pos.values.toList()
            if (vals.size >= 2) drawLine(color, vals[0], vals[1], strokeWidth = 2.5f)
        }
    }
}

/* ───── Draw terminal dots with labels ───── */

private fun DrawScope.drawTerminalDots(
    shape: WindingShape,
    pos: Map<String, Offset>,
    dotR: Float,
    isHV: Boolean,
    rotationDeg: Float = 0f,
    ringColor: Color,
    fillColor: Color,
    labelColor: Color
) {
    // Each dot is a filled ring disc, an inner fill of radius dotR−2.5 (5.5 px for 8) and a 1.5 px
    // outline, which gives a hollow terminal look.
    pos.forEach { (label, tp) ->
        drawCircle(ringColor, dotR, tp)
        drawCircle(fillColor, dotR - 2.5f, tp)
        drawCircle(ringColor, dotR - 2.5f, tp, style = Stroke(width = 1.5f))

        // The prefix digit matches the keys of terminalsByWinding, and LV labels are already
        // lowercase. The drawn text, such as "2v", therefore reads the same as a probe token.
        val winding = if (isHV) "1" else "2"
        val offset = terminalLabelOffset(label, shape, isHV, rotationDeg)

        // Always use double-winding prefix: 1U, 2u, 1N, 2n, etc.
        drawContext.canvas.nativeCanvas.drawText(
            "$winding$label",
            tp.x + offset.x,
            tp.y + offset.y,
            android.graphics.Paint().apply {
                color = labelColor.toArgb()
                textSize = 26f
                textAlign = android.graphics.Paint.Align.CENTER
                typeface = android.graphics.Typeface.DEFAULT_BOLD
                isAntiAlias = true
            }
        )
    }
}

/**
 * Get text label offset so it doesn't overlap with winding lines.
 * All offsets are in LOCAL space then rotated so they follow the terminal.
 */
private fun terminalLabelOffset(label: String, shape: WindingShape, isHV: Boolean, rotationDeg: Float = 0f): Offset {
    // s flips the horizontal offsets of N, P and other labels so they point away from the core:
    // left for HV, right for LV. The U, V and W offsets do not use s.
    val s = if (isHV) -1f else 1f // HV = left, LV = right

    // Compute the local (un-rotated) offset
    val local = when {
        // Matching ignores case, so one branch serves both "U" and "u".
        label.equals("U", true) -> {
            // U is at top — place label above the dot
            Offset(0f, -16f)
        }
        label.equals("V", true) -> {
            // V or v is at lower-right — place label below-left
            Offset(-22f, 24f)
        }
        label.equals("W", true) -> {
            // W or w is at lower-left — place label below-right
            Offset(22f, 24f)
        }
        // Star N is checked before the generic N branch. Delta has no N, so the later N branch
        // only ever applies to single-phase windings.
        label.equals("N", true) && shape == WindingShape.STAR -> {
            // Star neutral — place label outward
            Offset(s * 32f, 6f)
        }
        label.equals("P", true) -> {
            // Single-phase primary — place label outward
            Offset(s * 28f, 6f)
        }
        label.equals("N", true) -> {
            // Single-phase neutral — place label outward
            Offset(s * 28f, 6f)
        }
        else -> {
            Offset(s * 24f, 6f)
        }
    }

    // Star N sits at the rotation centre and does not move, so its outward offset is kept as is.
    // Rotating it would swing the label into the winding lines.
    if (rotationDeg == 0f) return local

    // The star neutral sits at the centre, so its label offset is not rotated
    if (label.equals("N", true) && shape == WindingShape.STAR) {
        return local
    }

    // Rotate the label offset so it follows the terminal
    return rotateVector(local, rotationDeg)
}
