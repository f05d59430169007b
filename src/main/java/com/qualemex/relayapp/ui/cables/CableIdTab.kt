/*
 * Renders a scrollable reference tab of cable types that pairs text facts with drawn
 * cross-sections. The static cableInfos list feeds CableIdTabContent. It stacks an intro card, an
 * era bar chart and a CNE/SNE card, then one CableCard per entry in list order. Each CableCard
 * keeps its own expanded flag and calls its entry's draw lambda twice: on a 44 dp canvas with mini
 * true, and, once expanded, on a 180 dp canvas with mini false. The lambdas route to the Diag
 * extension routines below, which add callouts or badges only when mini is false; KRow and ChipTag
 * are the shared row and tag pieces.
 */
package com.qualemex.relayapp.ui.cables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Holds one entry per card, in display order, and each entry ends with a lambda that takes a Diag
 * and the mini flag and forwards to one routine below. The two entries with an extra string just
 * before the lambda pass the lambda positionally; the others name it draw, so that extra slot
 * keeps its default. Each entry's layers list has as many lines as its routine has callout values
 * (or badges, for ABC), so a layer added here needs a matching value there.
 */
private val cableInfos = listOf(
    CableInfo(
        "XLPE 11 kV — single-core / Triplex",
        "BS 7870-4.10 · the standard cable for all new 11 kV work",
        "Hard red MDPE, one round conductor, ring of plain Cu screen wires",
        listOf(CableChip("11 kV", ChipKind.HV), CableChip("SCREEN EARTHED", ChipKind.SNE)),
        listOf(
            "Solid Al (95–300) or stranded Cu conductor",
            "Semi-con conductor screen",
            "XLPE insulation (~3.4 mm)",
            "Bonded semi-con insulation screen",
            "Water-swellable tapes (both sides of screen)",
            "Copper wire screen ≥35 mm²",
            "MDPE oversheath — red at 11 kV (black 20 kV)",
        ),
        "Hard, slippery red MDPE, embossed NORTHERN POWERGRID + metre marks. Cut end: one round " +
            "conductor, black semicons bonded to white XLPE, ring of plain Cu wires. Triplex = three " +
            "complete cables factory-twisted, no overall sheath.",
        "Early 1990s → today.",
        "Historic water-treeing solved by dry cure + moisture-block tapes — modern cable needs an " +
            "intact oversheath. Screen sized for earth fault (NPG 5 kA / 2 s).",
        "Triplex — three single-cores twisted together (L1/L2/L3 marker tapes), laid direct or in duct.",
        { diag, mini -> diag.drawXlpe(mini) },
    ),
    CableInfo(
        "XLPE 3-core SWA 11 kV",
        "BS 6622 / BS 7870-4.20 · industrial & IPP connections",
        "Oversized industrial SWA — but three individually screened cores inside",
        listOf(CableChip("11 kV", ChipKind.HV), CableChip("SNE", ChipKind.SNE)),
        listOf(
            "3 stranded Cu/Al conductors, screened per core",
            "Semicon + XLPE + semicon each core",
            "Copper tape screen per core",
            "Fillers + binder",
            "Extruded bedding",
            "Galvanised steel wire armour",
            "Black PVC/MDPE oversheath",
        ),
        "Looks like oversized industrial SWA — but the cut end shows three individually screened " +
            "cores (copper tape around each).",
        "1990s → today, where a wire-armoured 3-core is wanted.",
        "Armour + screens both bonded; screens carry earth-fault current — terminate properly at " +
            "both ends.",
        draw = { diag, mini -> diag.drawXlpe3(mini) },
    ),
    CableInfo(
        "PILC / PILCSWA",
        "Paper insulated, lead covered · belted (shown) or screened “H-type”",
        "Grey lead under armour, tarry hessian smell, oily paper on sector cores",
        listOf(CableChip("11 kV", ChipKind.HV), CableChip("LV", ChipKind.LV), CableChip("SNE", ChipKind.SNE)),
        listOf(
            "Sector-shaped stranded Cu / solid Al conductors (3-core 11 kV, 4-core LV)",
            "Impregnated paper per core (MIND compound from 1950s)",
            "Jute/paper fillers + paper belt",
            "Lead sheath",
            "Bitumenised paper/hessian bedding",
            "Steel tape (LV) or steel wire (11 kV) armour",
            "Hessian serving (tarry) or later PVC",
        ),
        "Grey lead under the armour; dull tarry hessian outer with a bitumen smell; sector " +
            "conductors wrapped in oily paper at the cut end. Legacy sizes in imperial (e.g. 0.1 in²).",
        "~1900 → mid-1970s. Huge amounts still live.",
        "LV lead sheath is the earth path — its joint integrity drove the move to PME. Pre-MIND " +
            "compound migrates downhill on gradients (dry top end, strained bottom). Screened H-type " +
            "has per-core metallised paper, no belt — always above 11 kV. PILC→XLPE transition " +
            "joints are routine.",
        draw = { diag, mini -> diag.drawPilc(mini) },
    ),
    CableInfo(
        "PICAS",
        "Paper insulated, corrugated aluminium sheath · EA TS 09-12 (1979)",
        "Ridged corrugated aluminium under red PVC — unmistakable by feel",
        listOf(CableChip("11 kV", ChipKind.HV), CableChip("SHEATH = EARTH", ChipKind.SNE)),
        listOf(
            "Stranded sector aluminium conductors — 95 / 185 / 300 only",
            "MIND paper insulation, belted",
            "Corrugated aluminium sheath (earth-fault path)",
            "Bitumen filling the corrugation valleys",
            "Red PVC oversheath",
        ),
        "Ridged, corrugated body under red PVC — unmistakable by feel before you even cut it. " +
            "~50 % lighter than PILC.",
        "Trials early 1970s; standard 1979 → displaced by XLPE from early 1990s.",
        "Sheath edges are razor sharp when cut — gloves; strip in ≤250 mm steps and clean bitumen " +
            "before jointing. Damaged oversheath → aluminium corrosion, so oversheath tests matter " +
            "far more than on lead.",
        draw = { diag, mini -> diag.drawPicas(mini) },
    ),
    CableInfo(
        "Consac",
        "Concentric solid-aluminium sheathed, paper insulated",
        "No lead, no armour — a smooth stiff aluminium tube under black plastic",
        listOf(CableChip("LV", ChipKind.LV), CableChip("CNE — SHEATH = N+E", ChipKind.CNE)),
        listOf(
            "Solid sector aluminium phase conductors (70–300)",
            "Impregnated paper + belt",
            "Smooth extruded Al sheath = combined neutral/earth",
            "Bitumen layer with corrosion inhibitor",
            "PVC oversheath",
        ),
        "Three-core paper cable with no lead and no armour — a smooth, stiff aluminium tube under " +
            "black plastic. Light for its size but rigid (>185 mm² notoriously so).",
        "Late 1960s → early 1990s; discontinued, plenty still in service.",
        "The sheath is the neutral — never cut without proving/bridging it. Oversheath damage → " +
            "pin-hole corrosion → the paper faults before neutral conductance is meaningfully lost " +
            "(deliberate design). Jointing uses the sheath flap-opening technique + approved N/E " +
            "connectors.",
        draw = { diag, mini -> diag.drawConsac(mini) },
    ),
    CableInfo(
        "Waveform — Wavecon / Waveconal",
        "BS 7870-3.40 · today’s universal LV mains cable",
        "Wavy — not helical — concentric wires bedded in tacky rubber",
        listOf(CableChip("LV", ChipKind.LV), CableChip("CNE (3-core)", ChipKind.CNE)),
        listOf(
            "Solid sector Al phases — 3-core CNE (shown) or 4-core SNE · 95/185/300 (+70/120)",
            "XLPE insulation per core",
            "Unvulcanised rubber bedding",
            "Concentric neutral/earth wires in a sinusoidal reversing lay — Cu (Wavecon) or Al " +
                "(Waveconal); 300 has ~185 neutral",
            "Black PVC oversheath",
        ),
        "Under black PVC: wavy — not helical — wires bedded in tacky rubber. Copper wires = " +
            "Wavecon, aluminium = Waveconal — check before picking connectors.",
        "Waveconal ~1970 → 1990s; all-copper Wavecon universal by 2001 → today.",
        "CNE/PME. The reversing lay is the point: bunch the wires aside for a live service joint " +
            "without cutting the neutral. Corroded Waveconal wires show voluminous white product " +
            "where the oversheath was damaged.",
        "Side view — neutral wires reverse direction along the cable (no continuous spiral).",
        { diag, mini -> diag.drawWave(mini) },
    ),
    CableInfo(
        "Service — split & straight concentric",
        "BS 4553 → BS 7870-3.1x/3.2x · 25/35 mm² typical + “Hybrid”",
        "Covered + bare wires with strings = split; all-bare layer = straight (CNE)",
        listOf(CableChip("LV", ChipKind.LV), CableChip("SPLIT = SNE", ChipKind.SNE), CableChip("STRAIGHT = CNE", ChipKind.CNE)),
        listOf(
            "Stranded Cu (or solid Al) phase conductor",
            "PVC (older) or XLPE insulation",
            "Split (shown): covered Cu neutral wires + bare Cu earth wires, separated by strings",
            "Straight: single layer of bare Cu wires = combined N+E",
            "Black PVC sheath",
        ),
        "Small black service cable. Mixed covered + bare wires with separator strings = split (SNE); " +
            "all-bare wire layer = straight (CNE). Concentric layer is always copper.",
        "PVC versions from the 1960s; XLPE current. Bulk of UK service cable.",
        "“Hybrid” = Al phase conductor with Cu concentric — joint it exactly as plain concentric. " +
            "Earth is reduced on larger sizes (35 → 25 mm² earth).",
        draw = { diag, mini -> diag.drawConc(mini) },
    ),
    CableInfo(
        "ABC — Aerial Bundled Conductor",
        "BS 7870-5 · self-supporting overhead LV bundle",
        "All-black insulated pole-top bundle — find the core by counting ribs",
        listOf(CableChip("LV", ChipKind.LV), CableChip("SNE", ChipKind.SNE)),
        listOf(
            "2–4 compacted stranded Al (1350) cores",
            "Black UV-stable XLPE on every core",
            "Cores twisted into a self-supporting bundle — no bare messenger",
            "ID by moulded ribs: phases 1/2/3 ribs; neutral ≥12 ribs (≥16 above 50 mm²)",
        ),
        "All-black insulated bundle replacing open-wire LV on poles. Find the core by counting " +
            "ribs by touch — the pole-top method. Typical 35–120 mm².",
        "UK use from the 1980s → today for refurbishment and tree-heavy spans.",
        "Live-line connections via insulation-piercing connectors (IPCs) — no stripping. Whole " +
            "bundle is tensioned; don’t treat any single core as a messenger.",
        draw = { diag, mini -> diag.drawAbc(mini) },
    ),
    CableInfo(
        "LV SWA — BS 5467 / BS 6724",
        "The industrial wiring cable — substation LVAC, street furniture, customer-side",
        "Round steel wires over numbered cores — wiring, not mains; armour = CPC",
        listOf(CableChip("LV", ChipKind.LV), CableChip("ARMOUR = CPC", ChipKind.SNE)),
        listOf(
            "Stranded Cu (or Al) cores, 2–5 (shaped ≥70 mm²)",
            "XLPE insulation (superseded PVC/BS 6346)",
            "Extruded bedding",
            "Galvanised steel wire armour (Al wire on single-core)",
            "Black PVC oversheath (BS 6724 = LSZH throughout)",
        ),
        "Round steel wires — not tapes, not corrugated — over numbered/coloured cores. On DNO " +
            "sites it’s wiring, not mains.",
        "BS 5467 from 1969 → today (6724 where fire performance matters).",
        "Armour is normally the CPC — gland choice must maintain its continuity and rating " +
            "(see Glands tab). Never a CNE cable.",
        draw = { diag, mini -> diag.drawSwa(mini) },
    ),
)

// ---- cross-section drawing (one routine per cable type) --------------------

private fun Diag.drawXlpe(mini: Boolean) {
    // Calls run from radius 62 down to 16, and later calls are painted over earlier ones, so this
    // order keeps each inner layer visible on top of the one around it; reversing it would bury
    // the core under the outer discs.
    disc(62f, CableInk.red)
    ring(52f, 56f, CableInk.tape)
    // The 26 copper screen wires at radius 48 sit between the two tape rings at 40–44 and 52–56,
    // matching the tapes on both sides of the screen.
    wires(48f, 4f, 26, listOf(CableInk.cu))
    ring(40f, 44f, CableInk.tape)
    // The semi-con disc at 40 under the XLPE disc at 36 leaves a 4-unit band for the bonded
    // insulation screen; the same pairing of 20 over 16 leaves the conductor screen.
    disc(40f, CableInk.semi)
    disc(36f, CableInk.xlpe)
    disc(20f, CableInk.semi)
    disc(16f, CableInk.al)
    if (!mini) {
        // Seven ascending values, one for each of the XLPE entry's seven layer lines, each within
        // that layer's band: 8 inside the 16 conductor, 18 in the 16–20 screen, 28 in the XLPE, 59
        // in the 56–62 sheath.
        callouts(listOf(8f, 18f, 28f, 38f, 45f, 48f, 59f))
    }
}

/**
 * Outer layers run from radius 62 down to the 48 filler disc before the cores, so the cores land
 * on top of the filler.
 */
private fun Diag.drawXlpe3(mini: Boolean) {
    disc(62f, CableInk.pvc)
    wires(56f, 3.4f, 34, listOf(CableInk.steel))
    ring(48f, 52f, CableInk.bedding)
    disc(48f, CableInk.filler)
    // Each core centre sits about 24 units from the middle ((21, 12) gives √585 ≈ 24.2), one above
    // and two below; with a 22 core radius the cores reach about 46, inside the 48 filler disc.
    val pairs = listOf(0f to -24f, 21f to 12f, -21f to 12f)
    pairs.forEach { (px, py) ->
        val x = cx + px * u
        val y = cy + py * u
        // Per core, the copper disc at 22 under the semi-con at 19 leaves a 3-unit tape screen
        // ring; the discs at 16 and 9 leave semi-con bands on both sides of the XLPE, and the
        // strand at 7 is the conductor.
        disc(22f, CableInk.cu, x, y)
        disc(19f, CableInk.semi, x, y)
        disc(16f, CableInk.xlpe, x, y)
        disc(9f, CableInk.semi, x, y)
        strand(7f, CableInk.cu, x, y)
    }
    if (!mini) {
        // Seven ascending values for this entry's seven layer lines, from 8 in the conductor out
        // to 61 in the 56–62 oversheath.
        callouts(listOf(8f, 18f, 26f, 47f, 50f, 56f, 61f))
    }
}

/**
 * The layers run from the 64 hessian disc, through 36 steel wires at 57, a bitumen ring at 50–53,
 * the lead disc at 50 and paper at 44, to three copper sectors for the three cores.
 */
private fun Diag.drawPilc(mini: Boolean) {
    disc(64f, CableInk.hess)
    wires(57f, 3.2f, 36, listOf(CableInk.steel))
    ring(50f, 53f, CableInk.bitu)
    disc(50f, CableInk.lead)
    disc(44f, CableInk.paper)
    sectors(10f, 38f, 3, CableInk.cu, 16f)
    if (!mini) {
        // Seven values for the seven layer lines of the PILC entry, rising from 24 within the
        // sectors to 63 in the hessian band.
        callouts(listOf(24f, 40f, 46f, 48f, 52f, 57f, 63f))
    }
}

private fun Diag.drawPicas(mini: Boolean) {
    disc(63f, CableInk.red)
    ring(49f, 55f, CableInk.bitu)
    // The corrugated sheath is drawn after the 49–55 bitumen ring, so it lies over the bitumen,
    // which shows through in the valleys.
    corrug(50f, 3.4f, 5f, CableInk.al)
    disc(44f, CableInk.paper)
    sectors(10f, 38f, 3, CableInk.al, 16f)
    if (!mini) {
        // Five values for the five layer lines of the PICAS entry, ascending from the sectors
        // outward.
        callouts(listOf(24f, 41f, 50f, 54f, 61f))
    }
}

private fun Diag.drawConsac(mini: Boolean) {
    disc(62f, CableInk.pvc)
    ring(52f, 56f, CableInk.bitu)       // bitumen corrosion barrier
    disc(52f, CableInk.al)              // smooth aluminium sheath = N+E
    disc(44f, CableInk.paper)
    // The sector call repeats the aluminium one in drawPicas, so the two paper-cable cores look
    // alike and only the sheath drawing differs.
    sectors(10f, 38f, 3, CableInk.al, 16f)
    if (!mini) {
        // Five values for the five layer lines of the Consac entry.
        callouts(listOf(24f, 41f, 49f, 54f, 60f))
    }
}

private fun Diag.drawWave(mini: Boolean) {
    disc(62f, CableInk.pvc)
    wires(54f, 3.6f, 30, listOf(CableInk.cu))
    ring(44f, 49f, CableInk.rub)
    // The XLPE sectors come first and the aluminium sectors after them, so the conductors are
    // painted on top of their insulation.
    sectors(12f, 42f, 3, CableInk.xlpe, 12f)
    sectors(14f, 38f, 3, CableInk.al, 18f)
    if (!mini) {
        // Five values for the five layer lines of the Waveform entry, from 26 in the cores to 61
        // in the sheath.
        callouts(listOf(26f, 40f, 46f, 54f, 61f))
    }
}

private fun Diag.drawConc(mini: Boolean) {
    disc(58f, CableInk.pvc)
    // The colour list mixes three bare copper entries with two covered ones to show the split
    // layer of covered neutral and bare earth wires; 20 wires is four times the five-entry list.
    wires(44f, 5.4f, 20,
        listOf(CableInk.cu, CableInk.cu, CableInk.cover,
            CableInk.cu, CableInk.cover)) // split pattern
    // The disc at 36 over the 26 strand leaves a 10-unit insulation band around the phase
    // conductor.
    disc(36f, Color(0xFF20242E))
    strand(26f, CableInk.cu)
    if (!mini) {
        // Five values for the five layer lines of the service cable entry.
        callouts(listOf(14f, 31f, 44f, 51f, 55f))
    }
}

private fun Diag.drawAbc(mini: Boolean) {
    // Cores are placed on a 148-unit grid scaled by dim, measured from the canvas origin rather
    // than from cx, cy: on a 148 px canvas the first core sits at (52, 52) px, and on a 296 px
    // canvas at (104, 104).
    val dim = s.size.minDimension
    // four self-supporting cores: 3 phases (1/2/3 ribs) + neutral (many ribs)
    listOf(52f to 52f, 96f to 52f, 52f to 96f, 96f to 96f).forEachIndexed { i, (px, py) ->
        val x = px / 148f * dim
        val y = py / 148f * dim
        disc(21f, Color(0xFF14161C), x, y)
        strand(13f, CableInk.al, x, y)
        // Indices 0–2 get i + 1 ribs (1, 2, 3) spaced 0.28 rad apart; index 3 gets 14 ribs spaced
        // 0.16 rad apart, in line with the entry's "≥12 ribs" rule for the neutral.
        val ribs = if (i < 3) i + 1 else 14
        val spread = if (i < 3) 0.28f else 0.16f
        for (k in 0 until ribs) {
            // Ribs fan out around −π/2, which is the top of the core because screen y grows
            // downward. (ribs − 1) / 2f is float division, so even counts centre too: 3 ribs give
            // offsets −1, 0, 1 (±0.28 rad), and 14 ribs give −6.5 to 6.5, about ±1.04 rad.
            val ang = -PI / 2 + (k - (ribs - 1) / 2f) * spread
            // Each rib runs outward from 21·u to 25·u around the core centre, starting at the same
            // 21 passed to the core's disc.
            s.drawLine(
                CableInk.badgeRing,
                Offset(x + 21f * u * cos(ang).toFloat(), y + 21f * u * sin(ang).toFloat()),
                Offset(x + 25f * u * cos(ang).toFloat(), y + 25f * u * sin(ang).toFloat()),
                strokeWidth = 1.6f * u,
            )
        }
    }
    if (!mini) {
        // Badges sit at 30 and 118 on the same 148 grid, outside the corners, numbered in core
        // order (top-left, top-right, bottom-left, bottom-right), so badge 4 marks the 14-rib
        // neutral.
        badge(dim * (30f / 148f), dim * (30f / 148f), 1)
        badge(dim * (118f / 148f), dim * (30f / 148f), 2)
        badge(dim * (30f / 148f), dim * (118f / 148f), 3)
        badge(dim * (118f / 148f), dim * (118f / 148f), 4)
    }
}

private fun Diag.drawSwa(mini: Boolean) {
    disc(60f, CableInk.pvc)
    // Outer layers go from the 60 sheath through 32 steel wires at 52 to the 44–47 bedding and the
    // 44 filler, all before the cores, so the cores paint on top.
    wires(52f, 3.6f, 32, listOf(CableInk.steel)) // steel wire armour
    ring(44f, 47f, CableInk.bedding)
    disc(44f, CableInk.filler)
    // poly gives one colour per core through poly[i], so it needs at least as many entries as the
    // three core offsets below.
    val poly = listOf(
        Color(0xFF8B5A2B), Color(0xFF14161C), Color(0xFF565E6E)
    )
    // Core centres sit about 21 units out (√445 ≈ 21.1), and with a 19 radius the cores reach
    // about 40, inside the 44 filler.
    listOf(0f to -21f, 18f to 11f, -18f to 11f).forEachIndexed { i, (px, py) ->
        val x = cx + px * u
        val y = cy + py * u
        disc(19f, poly[i], x, y)
        strand(11f, CableInk.cu, x, y)
    }
    if (!mini) {
        // Five values for the five layer lines of the LV SWA entry.
        callouts(listOf(10f, 26f, 45f, 52f, 59f))
    }
}

/** Triplex glyph: three single-core cross-sections. */
internal fun Diag.drawTriplexGlyph() {
    // The glyph is laid out on a 46-unit square scaled to the smaller canvas side and measured
    // from the origin: on a 92 px canvas k is 2 and the first core centre lands at (30, 26) px.
    val k = s.size.minDimension / 46f
    // Neighbouring centres are 16 apart across and about 16.1 apart diagonally, less than twice
    // the 9.5 radius, so the cores overlap and the bottom one, drawn last, lies on top.
    listOf(15f to 13f, 31f to 13f, 23f to 27f).forEach { (px, py) ->
        val x = px * k
        val y = py * k
        // Fill, then an outline one k wide, then the 4k conductor, in that order so the fill does
        // not cover the other two. The extents, x 5.5–40.5 and y 3.5–36.5, stay inside the 46
        // square.
        s.drawCircle(CableInk.red, 9.5f * k, Offset(x, y))
        s.drawCircle(CableInk.outline, 9.5f * k, Offset(x, y), style = Stroke(k))
        s.drawCircle(CableInk.al, 4f * k, Offset(x, y))
    }
}

/**
 * Builds the tab as one vertically scrolling column with 12 dp between cards; all content is
 * composed at once, not lazily.
 */
@Composable
fun CableIdTabContent() {
    // Accent colours are resolved once against the current theme colours: violet tints the intro
    // icon and orange is handed to CneSneCard.
    val violet = BtsAccents.violet.on(Bts.colors)
    val orange = BtsAccents.orange.on(Bts.colors)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Hero note
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Bts.colors.cardAlt),
        ) {
            Row(
                modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = null,
                    tint = violet,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    "UK DNO cable types — tap a card for construction, identification and quirks. " +
                        "Sources: Electric Cables Handbook, Newnes EPEH, NPG NPS/002/020 & /014.",
                    color = Bts.colors.textSecondary,
                    fontSize = 11.sp,
                )
            }
        }

        EraLadderCard()
        CneSneCard(orange)

        // One CableCard per entry in list order; with no key, each card's remembered expanded
        // state is tied to its position in this fixed list.
        cableInfos.forEach { info -> CableCard(info) }
    }
}

/**
 * Draws two era bars, LV and 11 kV, over a shared date axis, each bar split into coloured segments
 * by weight.
 */
@Composable
private fun EraLadderCard() {
    val violet = BtsAccents.violet.on(Bts.colors)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Bts.colors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(1.dp, Bts.colors.border),
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(10.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(violet),
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    "Era ladder — date a cable by what it is",
                    color = Bts.colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Text(
                "Approximate UK mains usage periods (NPG territory)",
                color = Bts.colors.textSecondary,
                fontSize = 11.sp,
                modifier = Modifier.padding(start = 18.dp, top = 2.dp, bottom = 8.dp),
            )

            // Weights are relative within a row: LV sums to 8.0, so PILC·STA takes 3.2 / 8 = 40 %
            // of the bar, while 11 kV sums to 7.0, so PILC(SWA) takes 3.6 / 7 ≈ 51 %. Both bars
            // still fill the same width.
            EraRow(
                "LV",
                listOf(
                    Triple("PILC·STA", 3.2f, CableInk.lead),
                    Triple("Consac", 1.4f, CableInk.al),
                    Triple("Waveconal", 1.5f, Color(0xFF74806F)),
                    Triple("Wavecon", 1.9f, CableInk.cu),
                ),
            )
            Spacer(Modifier.height(6.dp))
            EraRow(
                "11 kV",
                listOf(
                    Triple("PILC(SWA)", 3.6f, CableInk.lead),
                    Triple("PICAS", 1.2f, CableInk.red),
                    Triple("XLPE", 2.2f, CableInk.xlpe),
                ),
            )

            // axis
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 46.dp, top = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The axis starts 46 dp in, EraRow's 40 dp label column plus its 6 dp spacer, so
                // it lines up with the bars; SpaceBetween spreads the five labels evenly and does
                // not follow the bar weights.
                listOf("1900s", "1970", "1980", "1990", "today").forEach { label ->
                    Text(label, color = Bts.colors.textMuted, fontSize = 9.sp)
                }
            }
        }
    }
}

/**
 * Lays out a fixed-width label and then a 26 dp bar that takes the rest of the row, one segment
 * per item.
 */
@Composable
private fun EraRow(label: String, items: List<Triple<String, Float, Color>>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            label,
            color = Bts.colors.textSecondary,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.width(40.dp),
        )
        Spacer(Modifier.width(6.dp))
        // The clip sits on the whole bar, so only its two outer ends are rounded, not each
        // segment.
        Row(
            Modifier
                .weight(1f)
                .height(26.dp)
                .clip(RoundedCornerShape(8.dp)),
            verticalAlignment = Alignment.Top,
        ) {
            // Each segment's share is its weight over the row total, and Compose rejects a weight
            // of zero or less, so every item needs a positive weight.
            items.forEach { (name, weight, color) ->
                Box(
                    Modifier
                        .weight(weight)
                        .fillMaxSize()
                        .background(color),
                    contentAlignment = Alignment.Center,
                ) {
                    // maxLines 1 keeps a name in a narrow segment on one line, so it cannot grow
                    // the fixed 26 dp bar.
                    Text(
                        name,
                        color = CableInk.outline,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * Shows a single fixed warning row; the accent colour comes from the caller instead of being
 * resolved here.
 */
@Composable
private fun CneSneCard(orange: Color) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Bts.colors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(1.dp, Bts.colors.border),
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(10.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(Bts.colors.brand),
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    "CNE or SNE? The safety-critical question",
                    color = Bts.colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.height(8.dp))
            KRow(
                "WATCH",
                orange,
                "On CNE (PME) cables the sheath or concentric wires ARE the neutral — Consac " +
                    "(Al sheath), Waveform 3-core, straight concentric. Never cut before proving " +
                    "and bridging the neutral. All UK CNE designs allow service jointing without " +
                    "severing it. SNE: PILC, split concentric, 4-core Waveform, LV SWA.",
            )
        }
    }
}

/**
 * Shows one cable as a tappable card: a header with a mini cross-section, name and one-line text,
 * which expands into chips, a full drawing, the layer list and labelled notes.
 */
@Composable
private fun CableCard(info: CableInfo) {
    val cyan = BtsAccents.cyan.on(Bts.colors)
    val violet = BtsAccents.violet.on(Bts.colors)
    val orange = BtsAccents.orange.on(Bts.colors)
    // Each card starts collapsed. Because the flag uses remember rather than rememberSaveable, it
    // resets to collapsed when the composition is rebuilt.
    var expanded by remember { mutableStateOf(false) }
    // Animates the chevron's rotation between 0 and 180 degrees as expanded toggles.
    val chevron by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "cableChevron",
    )

    // animateContentSize lets the card's height follow the AnimatedVisibility expand and shrink
    // below.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Bts.colors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(1.dp, Bts.colors.border),
    ) {
        // clickable comes before padding, so taps anywhere in the padded area, header or detail,
        // toggle the card.
        Column(
            Modifier
                .clickable { expanded = !expanded }
                .padding(14.dp),
        ) {
            // Header row — always visible
            Row(verticalAlignment = Alignment.CenterVertically) {
                // mini true skips the callouts and badges, so the 44 dp header glyph shows only
                // the layers.
                Canvas(Modifier.size(44.dp)) { info.draw(Diag(this), true) }
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        info.name,
                        color = Bts.colors.textPrimary,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        info.oneLine,
                        color = Bts.colors.textSecondary,
                        fontSize = 10.8.sp,
                    )
                }
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    tint = Bts.colors.textMuted,
                    modifier = Modifier
                        .size(20.dp)
                        .rotate(chevron),
                )
            }

            // Expanded detail
            AnimatedVisibility(
                visible = expanded,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut(),
            ) {
                Column(Modifier.padding(top = 10.dp)) {
                    // Chips
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The chips sit in one Row that does not wrap; the longest list here has
                        // three chips.
                        info.chips.forEach { chip -> ChipTag(chip) }
                    }

                    // Full-size cross-section
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        // The same draw lambda with mini false adds the callouts or badges at 180
                        // dp.
                        Canvas(Modifier.size(180.dp)) { info.draw(Diag(this), false) }
                    }

                    Text(
                        "CONSTRUCTION (inside out)",
                        color = violet,
                        fontSize = 9.5.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.4.sp,
                        modifier = Modifier.padding(top = 2.dp, bottom = 4.dp),
                    )
                    // One bulleted row per layer string, in the list's inside-out order.
                    info.layers.forEach { layer ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.padding(vertical = 4.dp),
                        ) {
                            Box(
                                Modifier
                                    .size(6.dp)
                                    .clip(CircleShape)
                                    .background(violet),
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(layer, color = Bts.colors.textPrimary, fontSize = 11.5.sp)
                        }
                    }

                    KRow("IDENTIFY", cyan, info.identify)
                    KRow("ERA", violet, info.era)
                    KRow("WATCH", orange, info.watch)
                    // A NOTE row appears only when the entry's note is non-null.
                    info.note?.let { KRow("NOTE", cyan, it) }
                }
            }
        }
    }
}

@Composable
internal fun ChipTag(chip: CableChip) {
    // As an expression with no else branch, the when must cover every ChipKind, so a new kind
    // needs its own colour here before the code compiles.
    val color = when (chip.kind) {
        ChipKind.HV -> BtsAccents.red.on(Bts.colors)
        ChipKind.LV -> BtsAccents.blue.on(Bts.colors)
        ChipKind.CNE -> Bts.colors.brand
        ChipKind.SNE -> BtsAccents.green.on(Bts.colors)
    }
    // The background is the theme's tint of the same colour used for the label text, so each kind
    // keeps one hue.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(Bts.colors.tint(color))
            .padding(horizontal = 7.dp, vertical = 2.5.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            chip.label,
            color = color,
            fontSize = 9.5.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Lays out a coloured label beside wrapping text; the label column is a fixed 52 dp, so the text
 * of stacked rows starts at the same x.
 */
@Composable
fun KRow(label: String, color: Color, text: String) {
    Row(
        verticalAlignment = Alignment.Top,
        modifier = Modifier.padding(top = 6.dp),
    ) {
        // The 2 dp top padding moves the 9 sp label down toward the first line of the 11.3 sp text
        // beside it.
        Text(
            label,
            color = color,
            fontSize = 9.sp,
            fontWeight = FontWeight.Black,
            modifier = Modifier
                .width(52.dp)
                .padding(top = 2.dp),
        )
        Text(
            text,
            color = Bts.colors.textSecondary,
            fontSize = 11.3.sp,
            lineHeight = 15.sp,
            modifier = Modifier.weight(1f),
        )
    }
}

/** Side view of the reversing-lay neutral wires. */
internal fun DrawScope.drawWaveSideView() {
    // four offset wavy strands: drawn as sine paths along the cable length
    for (i in 0 until 4) {
        // Strands share one phase, so all cross the centre line at the same x. Those crossings are
        // the lay reversals the side view shows. Amplitude falls by 0.105 × height per strand:
        // 0.42, 0.315, 0.21, then 0.105 of the height.
        val path = Path()
        // first makes the first sample start the path with moveTo and every later one extend it
        // with lineTo.
        var first = true
        var x = 0f
        // Samples every 2 px; the last point is the largest multiple of 2 that is not past the
        // width.
        while (x <= size.width) {
            // The sine argument reaches 7.5 rad at the right edge, about 1.19 cycles, so the
            // centre-line crossings fall at x = nπ·width / 7.5, that is 0 and about 0.42 and 0.84
            // of the width.
            val y = size.height / 2f +
                (0.42f * size.height - i * size.height * 0.105f) *
                sin((x / (size.width / 7.5f)).toDouble()).toFloat()
            if (first) { path.moveTo(x, y); first = false } else path.lineTo(x, y)
            x += 2f
        }
        // Each strand is stroked, not filled, 1.6 px wide at 0.9 alpha, so where strands cross
        // they stay distinct.
        drawPath(
            path, CableInk.cu, style = Stroke(width = 1.6f),
            alpha = 0.9f,
        )
    }
}
