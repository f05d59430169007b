/*
 * Builds the CT polarity screen in Compose, where two boolean settings (primary power-flow
 * direction and star-point side) are restored from SharedPreferences, shown as segmented pill
 * toggles, and written back whenever either changes. The same two values and one looping animation
 * value feed the single-CT diagram, the verdict card and the three-phase wiring diagram, so every
 * section redraws from one shared state. The verdict card combines the two settings with xor, so
 * the relay polarity counts as reversed only when exactly one of them is set. A separate
 * remembered palette maps the current theme colours to diagram roles.
 */
package com.qualemex.relayapp.ui.ctpolarity

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CompareArrows
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ElectricalServices
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

/**
 * Maps theme colours to diagram roles. Winding, current and status colours come from the accents
 * resolved against the current theme, and the label halo is hidden (transparent) in dark mode.
 */
@Composable
fun rememberCtDiagramPalette(): CtDiagramPalette {
    // The palette is cached with remember keyed on the colour set, so it is rebuilt only when
    // Bts.colors yields a colour set that is not equal to the previous one, for example after a
    // light/dark switch, and not on every recomposition.
    val c = Bts.colors
    return remember(c) {
        CtDiagramPalette(
            panel = c.cardAlt,
            blockFill = c.border,
            outline = c.textSecondary,
            outlineSoft = c.textMuted,
            label = c.textSecondary,
            labelStrong = c.textPrimary,
            hole = c.cardAlt,
            primaryWinding = BtsAccents.orange.on(c),
            secondaryWinding = BtsAccents.green.on(c),
            currentFlow = BtsAccents.cyan.on(c),
            polarityDot = BtsAccents.yellow.on(c),
            starPoint = BtsAccents.violet.on(c),
            statusNormal = BtsAccents.green.on(c),
            statusReversed = BtsAccents.red.on(c),
            labelHalo = if (c.isDark) Color.Transparent else c.textPrimary,
        )
    }
}

/**
 * CT cross-section polarity analysis: configuration toggles, the single-CT diagram,
 * an explanation of the resulting relay polarity and the 3-phase wiring diagram.
 */
@Composable
fun CtPolarityContent() {
    // The context is read here and used only to open the preferences file below.
    val ctx   = LocalContext.current
    // Mode 0 is Context.MODE_PRIVATE. The remember call has no key, so the preferences object is
    // fetched once and reused for as long as this composable stays in the composition.
    val prefs = remember { ctx.getSharedPreferences("bts_ct", 0) }
    // The saved value is read only when the state is first created, and false (the P1 → P2
    // direction) is the default when nothing is stored. Later writes go through the LaunchedEffect
    // below, not through this line.
    var powerFlowReversed by remember { mutableStateOf(prefs.getBoolean("powerFlowReversed", false)) }
    // Star-point position. Standard convention: star on the load/star-point side,
    // which with P1→source is the S2 terminals (star on S2 = standard wiring).
    // "Star on S1" moves the star point to the source side — effectively
    // reversing secondary current without touching primary polarity.
    var starOnS1          by remember { mutableStateOf(prefs.getBoolean("starOnS1", false)) }

    // Keyed on both flags, the effect runs once at first composition, writing back the values just
    // loaded, and again after every change to either flag. Both keys are saved together, and
    // apply() queues the write so it does not block composition.
    LaunchedEffect(powerFlowReversed, starOnS1) {
        prefs.edit().putBoolean("powerFlowReversed", powerFlowReversed)
            .putBoolean("starOnS1", starOnS1).apply()
    }

    // Animated dash-offset (0→20, restarting every 600 ms) drives the live current
    // phasors in the diagrams.
    val inf = rememberInfiniteTransition(label = "currentFlow")
    // Linear 600 ms cycles that restart from 0 instead of reversing. Halfway through a cycle (300
    // ms) the value is 10, and after 20 it jumps back to 0. The same value is handed to both
    // diagrams, so their animations stay in step.
    val dashOffset by inf.animateFloat(
        0f, 20f,
        infiniteRepeatable(tween(600, easing = LinearEasing), RepeatMode.Restart),
        label = "dashOffset"
    )

    // The cards are stacked in a fixed order with 16 dp between them. The configuration toggles
    // come above the diagrams and the verdict that read the same two flags.
    Column(
        Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Explainer
        BtsSectionCard(
            title  = "IEC Convention",
            icon   = Icons.Default.Info,
            accent = BtsAccents.blue.on(Bts.colors)
        ) {
            // A static explanation that does not depend on either flag.
            Text(
                "Current entering P1 exits S1 (dot convention). P1 faces the source (busbar/CB side). The CT is mounted after the circuit breaker.",
                fontSize   = 13.sp,
                lineHeight = 20.sp,
                color      = Bts.colors.textSecondary
            )
        }

        // Config controls
        BtsSectionCard(
            title  = "Configuration",
            icon   = Icons.Default.Tune,
            accent = BtsAccents.orange.on(Bts.colors)
        ) {
            Text("Power Flow Direction", fontSize = 13.sp, fontWeight = FontWeight.Medium, color = Bts.colors.textPrimary)
            Text("Direction of current through primary conductor", fontSize = 11.sp, color = Bts.colors.textSecondary)
            Spacer(Modifier.height(8.dp))
            // Each label is paired with the boolean it selects, so false is the standard P1 → P2
            // direction. Selecting a pill writes the state, which recomposes the diagrams and card
            // and triggers the save effect.
            PillToggle(
                items       = listOf("P1 → P2" to false, "P2 → P1" to true),
                selected    = powerFlowReversed,
                onSelect    = { powerFlowReversed = it },
                activeColor = BtsAccents.blue.on(Bts.colors)
            )

            Spacer(Modifier.height(20.dp))

            Text("Star Point Position", fontSize = 13.sp, fontWeight = FontWeight.Medium, color = Bts.colors.textPrimary)
            Text("Which secondary terminals are star-connected", fontSize = 11.sp, color = Bts.colors.textSecondary)
            Spacer(Modifier.height(8.dp))
            // Same pattern as above: false means the star point is on S2, the standard wiring, and
            // true moves it to S1.
            PillToggle(
                items       = listOf("Star on S2 (Std)" to false, "Star on S1" to true),
                selected    = starOnS1,
                onSelect    = { starOnS1 = it },
                activeColor = BtsAccents.green.on(Bts.colors)
            )

            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.Top) {
                // The content description is null because the icon only decorates the note beside
                // it.
                Icon(Icons.Default.Info, null, Modifier.padding(top = 1.dp).size(14.dp), tint = Bts.colors.textMuted)
                Spacer(Modifier.width(7.dp))
                Text(
                    "Typical convention: the CT star point faces the protected unit/object — with P1 to the source and star on S2, the star point looks toward the plant being protected.",
                    fontSize = 11.sp, lineHeight = 16.sp,
                    color = Bts.colors.textMuted
                )
            }
        }

        // Main CT diagram
        BtsSectionCard(
            title  = "CT Cross-Section",
            icon   = Icons.Default.ElectricalServices,
            accent = BtsAccents.orange.on(Bts.colors)
        ) {
            // The star-point flag is passed as the secondary-reversal input. The diagram receives
            // the raw flags, not the xor verdict computed in ExplanationCard.
            SingleCtDiagram(
                reversed          = powerFlowReversed,
                secondaryReversed = starOnS1,
                progress          = dashOffset
            )
        }

        // Explanation card
        ExplanationCard(powerFlowReversed, starOnS1)

        // 3-Phase Wiring
        BtsSectionCard(
            title  = "3-Phase Wiring",
            icon   = Icons.AutoMirrored.Filled.CompareArrows,
            accent = BtsAccents.violet.on(Bts.colors)
        ) {
            // Receives the same flags and animation value as the single-CT diagram, under
            // different parameter names.
            ThreePhaseWiringDiagram(
                reversed    = powerFlowReversed,
                starOnS1    = starOnS1,
                flowPhase   = dashOffset
            )
        }

        // This bottom spacer adds to the Column's 16 dp spacing, leaving a larger gap after the
        // last card.
        Spacer(Modifier.height(16.dp))
    }
}

// ── Pill Toggle (theme-aware) ───────────────────────────────────────────────────

/** Connected pill segmented control. */
@Composable
private fun <T : Any> PillToggle(
    items:       List<Pair<String, T>>,
    selected:    T,
    onSelect:    (T) -> Unit,
    activeColor: Color
) {
    // Because T is bound to Any, selected can never be null. Pills are matched with ==, so if no
    // item equals selected none is highlighted, and if items repeat a value they are all
    // highlighted together.
    val colors = Bts.colors
    // Selected pill: bg = colors.tint(activeColor), border = activeColor @ 1.5 dp.
    // Unselected pills use Color.Transparent over colors.cardAlt.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(colors.cardAlt),
        verticalAlignment = Alignment.Top
    ) {
        // animateColorAsState is called inside the loop, so each pill's animation state is tied to
        // its position. Keep the item list the same length and order across recompositions, or
        // colours can carry over to the wrong pill.
        items.forEach { (label, value) ->
            val isSelected = value == selected
            // Accent tinted over the pill track + a full-strength accent border.
            val bg by animateColorAsState(
                if (isSelected) colors.tint(activeColor) else Color.Transparent,
                label = "pillBg"
            )
            // Unselected text falls back to textSecondary, and the colour fades rather than
            // switching instantly.
            val fg by animateColorAsState(
                if (isSelected) activeColor else colors.textSecondary,
                label = "pillText"
            )
            // weight(1f) gives every pill an equal share of the row. Clipping comes before
            // background so the tint is rounded, and clickable comes before padding so the whole
            // padded area responds to taps. Tapping the pill that is already selected passes back
            // the current value, which leaves the state unchanged.
            Box(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(bg)
                    .then(if (isSelected) Modifier.border(1.5.dp, activeColor, RoundedCornerShape(10.dp)) else Modifier)
                    .clickable { onSelect(value) }
                    .padding(vertical = 12.dp, horizontal = 14.dp),
                contentAlignment = Alignment.Center
            ) {
                // Bold weight marks the selected pill, in addition to its colour.
                Text(
                    text       = label,
                    color      = fg,
                    fontSize   = 14.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}

// ── Explanation Card ─────────────────────────────────────────────────────────────

@Composable
private fun ExplanationCard(reversed: Boolean, starOnS1: Boolean) {
    // The relay sees reversed current when exactly one of the two reversals applies.
    val reverseS2 = reversed xor starOnS1
    // The same verdict colour is used below for the border, the tinted background, the icon and
    // the title.
    val colors = Bts.colors
    // Semantic verdict: green = relay sees standard polarity, red = reversed.
    val accent = if (reverseS2) BtsAccents.red.on(colors) else BtsAccents.green.on(colors)

    // The four branches cover every combination of the two flags. For example, reversed=true with
    // starOnS1=false takes the third branch (reverseS2 true, red), while both true takes the else
    // branch (reverseS2 false, green).
    val (title, desc) = when {
        // Standard case
        !reversed && !starOnS1 -> "Standard Configuration" to
            "Power flows P1→P2. Current enters P1 and exits S1 (IEC convention). S1 connects to the relay (Ia/Ib/Ic), S2 terminals are star-connected. Current flows S1 → relay → In → star point (S2). This is the normal operating configuration."
        // Star moved to S1
        !reversed && starOnS1 -> "Star Point Moved to S1 — Current Reversed" to
            "Power still flows P1→P2, but the star point has been moved from S2 to S1 side. S2 now connects to the relay instead of S1. Current flows S2 → relay → In → star point (S1). The relay sees current in the OPPOSITE direction. This is how engineers reverse polarity without remounting the CT."
        // Power flow reversed only
        reversed && !starOnS1 -> "Reverse Power Flow — Current Reversed" to
            "Power flows P2→P1 (reverse power). Current now enters P2 and exits S2. Star point remains on S2 (standard wiring), but the secondary current reverses because the primary flow has reversed. The relay sees current in the opposite direction compared to standard. Same net effect as moving the star point."
        // Both changed (back to standard but different path)
        else -> "Both Reversed — Cancels Out (Normal)" to
            "Power flows P2→P1 AND the star point is on S1. The two reversals cancel each other out: the relay sees the same current direction as the standard configuration (P1→P2 with star on S2). This demonstrates that moving the star point is electrically equivalent to reversing primary polarity."
    }

    // The card border is the verdict accent at 45% alpha, so its colour always matches the branch
    // chosen above.
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = colors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(1.dp, accent.copy(alpha = 0.45f))
    ) {
        // The accent tint is applied to the inner column and is clipped by the card shape, so the
        // whole card body takes on the verdict colour.
        Column(
            Modifier
                .fillMaxWidth()
                .background(colors.tint(accent))
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon follows reverseS2: a warning for a reversed relay polarity and a check
                // mark for standard polarity, matching the accent.
                Icon(
                    if (reverseS2) Icons.Default.Warning else Icons.Default.CheckCircle,
                    null,
                    Modifier.size(18.dp),
                    tint = accent
                )
                Spacer(Modifier.width(8.dp))
                Text(title, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = accent)
            }
            Spacer(Modifier.height(10.dp))
            // The description text uses secondary text colour, not the accent, so only the title
            // carries the verdict colour.
            Text(desc, fontSize = 13.sp, lineHeight = 20.sp, color = Bts.colors.textSecondary)
        }
    }
}
