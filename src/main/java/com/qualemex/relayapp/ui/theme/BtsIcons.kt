/*
 * Builds line-art icons as Compose vector images on a 24 by 24 grid, each built on first read and
 * then kept by its lazy delegate. Every icon passes a builder lambda to icon(), which runs it on
 * an ImageVector.Builder and builds the result. Inside the lambda, stroke() adds a white outline
 * with round caps and joins, and fill() adds a solid white shape. Both take SVG path strings
 * parsed by addPathNodes, and circle() writes such a string for a full circle.
 */
package com.qualemex.relayapp.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

object BtsIcons {
    /**
     * The default lazy mode is synchronized, so even concurrent first reads build this vector only
     * once.
     */
    val relays: ImageVector by lazy {
        icon("Bts.Relays") {
            // Outlines a rounded rectangle with corner radius 1.5 using relative arcs; the 1.7
            // width overrides the 1.8 default of stroke().
            stroke("M3.5 6.5 h17 a1.5 1.5 0 0 1 1.5 1.5 v8 a1.5 1.5 0 0 1 -1.5 1.5 h-17 a1.5 1.5 0 0 1 -1.5 -1.5 v-8 a1.5 1.5 0 0 1 1.5 -1.5 z", width = 1.7f)
            stroke("M5.5 12 h3.5 l4.5 -2.6 M13.5 12 h5", width = 1.7f)
            stroke(circle(9f, 12f, 0.9f), width = 1.4f)
            stroke(circle(13.5f, 12f, 0.9f), width = 1.4f)
        }
    }

    val idmt: ImageVector by lazy {
        icon("Bts.Idmt") {
            stroke("M4 3 V20 H21")
            stroke("M6.8 5 C7.2 11.2 9.8 15.6 20 16.6")
        }
    }

    val vip200: ImageVector by lazy {
        icon("Bts.Vip200") {
            stroke("M5.5 4.5 h13 a2 2 0 0 1 2 2 v11 a2 2 0 0 1 -2 2 h-13 a2 2 0 0 1 -2 -2 v-11 a2 2 0 0 1 2 -2 z", width = 1.7f)
            stroke(circle(9f, 10.3f, 2.9f), width = 1.7f)
            stroke("M9 10.3 L10.9 8.6", width = 1.7f)
            stroke("M15.3 7.6 h2.4 a0.5 0.5 0 0 1 0.5 0.5 v1.1 a0.5 0.5 0 0 1 -0.5 0.5 h-2.4 a0.5 0.5 0 0 1 -0.5 -0.5 v-1.1 a0.5 0.5 0 0 1 0.5 -0.5 z", width = 1.4f)
            stroke("M15.3 11.4 h2.4 a0.5 0.5 0 0 1 0.5 0.5 v1.1 a0.5 0.5 0 0 1 -0.5 0.5 h-2.4 a0.5 0.5 0 0 1 -0.5 -0.5 v-1.1 a0.5 0.5 0 0 1 0.5 -0.5 z", width = 1.4f)
            stroke("M6.5 16.6 H17.5", width = 1.7f)
        }
    }

    val vip300: ImageVector by lazy {
        icon("Bts.Vip300") {
            stroke("M5.5 4.5 h13 a2 2 0 0 1 2 2 v11 a2 2 0 0 1 -2 2 h-13 a2 2 0 0 1 -2 -2 v-11 a2 2 0 0 1 2 -2 z", width = 1.7f)
            stroke(circle(12f, 12.2f, 3.8f), width = 1.7f)
            stroke("M12 12.2 V9", width = 1.7f)
            stroke("M7 7.2 L7.9 8.1 M17 7.2 L16.1 8.1 M6.2 12.2 H7.4 M16.6 12.2 H17.8", width = 1.4f)
            // circle() returns two arcs with no close command; appending " z" closes the subpath
            // before it is filled.
            fill(circle(12f, 17.6f, 0.7f) + " z")
        }
    }

    val ct: ImageVector by lazy {
        icon("Bts.Ct") {
            stroke("M12 2 V22")
            stroke(circle(12f, 12f, 5.2f))
            fill(circle(8.9f, 9.3f, 1.0f) + " z")
        }
    }

    val transformer: ImageVector by lazy {
        icon("Bts.Transformer") {
            stroke("M12 1.2 V4")
            // The two circles have radius 5 and centres 6 apart, so they overlap by 4 units
            // between y 10 and y 14.
            stroke(circle(12f, 9f, 5f))
            stroke(circle(12f, 15f, 5f))
            stroke("M12 20 V22.8")
        }
    }

    val hvTest: ImageVector by lazy {
        icon("Bts.HvTest") {
            stroke("M12 3.2 L21.5 19.8 H2.5 Z")
            stroke("M13.4 8.8 L10.6 13 H13.2 L10.9 17")
        }
    }

    val cables: ImageVector by lazy {
        icon("Bts.Cables") {
            stroke(circle(12f, 12f, 9.2f), width = 1.7f)
            stroke(circle(12f, 8.3f, 2.6f), width = 1.7f)
            stroke(circle(8.5f, 14.3f, 2.6f), width = 1.7f)
            stroke(circle(15.5f, 14.3f, 2.6f), width = 1.7f)
        }
    }

    val torque: ImageVector by lazy {
        icon("Bts.Torque") {
            stroke("M12 7.2 L16.2 9.6 V14.4 L12 16.8 L7.8 14.4 V9.6 Z", width = 1.7f)
            stroke(circle(12f, 12f, 1.9f), width = 1.7f)
            // Draws an arc of radius 10.2 ending at 21.4,9.4; the next line draws two short
            // strokes from that endpoint as an arrowhead.
            stroke("M16.6 3.4 A10.2 10.2 0 0 1 21.4 9.4", width = 1.7f)
            stroke("M21.4 9.4 L19.5 8.7 M21.4 9.4 L21.7 7.4", width = 1.7f)
        }
    }

    val tlf: ImageVector by lazy {
        icon("Bts.Tlf") {
            stroke("M1.8 12 H22.2")
            stroke("M6 8.9 h12 a1 1 0 0 1 1 1 v4.2 a1 1 0 0 1 -1 1 h-12 a1 1 0 0 1 -1 -1 v-4.2 a1 1 0 0 1 1 -1 z")
        }
    }

    val lvcb: ImageVector by lazy {
        icon("Bts.Lvcb") {
            stroke("M2.5 16 H7.2")
            stroke("M7.2 16 L15.4 9.4")
            stroke("M16.8 16 H21.5")
            stroke("M15.4 14.6 L18.2 17.4 M18.2 14.6 L15.4 17.4")
        }
    }

    val curveId: ImageVector by lazy {
        icon("Bts.CurveId") {
            stroke(circle(10.4f, 10.4f, 6.4f))
            stroke("M15.2 15.2 L21 21")
            stroke("M7.4 7.4 C7.7 10.6 9.2 12.4 13.4 13")
        }
    }

    val power: ImageVector by lazy {
        icon("Bts.Power") {
            fill("M13.2 1.8 L4.8 13.4 H10.6 L9.2 22.2 L19.2 9.6 H12.6 Z")
        }
    }

    val neders: ImageVector by lazy {
        icon("Bts.Neders") {
            stroke("M12 3.2 L21.4 19.6 H2.6 Z", width = 1.7f)
            stroke("M12 9 V13.6", width = 2f)
            fill(circle(12f, 16.6f, 1.1f))
        }
    }

    val forum: ImageVector by lazy {
        icon("Bts.Forum") {
            stroke("M4.6 4.5 H14.4 Q16 4.5 16 6.1 V10.4 Q16 12 14.4 12 H9.2 L6 15 V12 H4.6 Q3 12 3 10.4 V6.1 Q3 4.5 4.6 4.5 Z", width = 1.7f)
            stroke("M18.5 9.5 Q21 9.5 21 11.8 V15.4 Q21 17.4 19 17.4 H18.2 V20 L15.4 17.4 H12.6", width = 1.7f)
        }
    }

    /**
     * Width and height are 24dp and the viewport is 24 by 24, so at default size one path unit
     * equals one dp. The name becomes the vector's name.
     */
    private fun icon(name: String, content: ImageVector.Builder.() -> Unit): ImageVector =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).apply(content).build()

    /**
     * Fill is null, so only the outline is painted; the width is in viewport units.
     */
    private fun ImageVector.Builder.stroke(pathData: String, width: Float = 1.8f) {
        addPath(
            pathData = addPathNodes(pathData),
            fill = null,
            stroke = SolidColor(Color.White),
            strokeLineWidth = width,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
    }

    /**
     * No stroke is given, so only the filled area is painted.
     */
    private fun ImageVector.Builder.fill(pathData: String) {
        addPath(pathData = addPathNodes(pathData), fill = SolidColor(Color.White))
    }

    /**
     * A single arc whose start and end points coincide draws nothing, so the circle is drawn as
     * two half arcs. It starts at the left edge, arcs to the right edge, then arcs back. For
     * example, circle(12f, 15f, 5f) gives "M7.0 15.0 a5.0 5.0 0 1 0 10.0 0 a5.0 5.0 0 1 0 -10.0
     * 0".
     */
    private fun circle(cx: Float, cy: Float, r: Float): String =
        "M${cx - r} $cy a$r $r 0 1 0 ${2 * r} 0 a$r $r 0 1 0 ${-2 * r} 0"
}
