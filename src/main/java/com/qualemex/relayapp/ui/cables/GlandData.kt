/*
 * Holds fixed gland-selection tables in a single object with no mutable state, so every caller
 * reads the same values. A lookup starts at recs by core count and conductor size. The Double keys
 * there match the values csaFor lists for that core count, and the resulting Rec names size
 * strings that are keys of cw and bw. The same size strings feed thread and kit, which read only
 * the leading digits. For example, "20S16" gives "M20" and the paired kit since 20 ≤ 32, while
 * "50S" gives "M50" and the single kit. A string with no leading digits gives "M" and, falling
 * back to 0, the paired kit.
 */
package com.qualemex.relayapp.ui.cables

import kotlin.ranges.ClosedFloatingPointRange

/**
 * Cable gland data: CW and BW windows per gland size, A2 OD ranges,
 * the conductor sizes offered per core count, and recommended glands
 * per core count and conductor size.
 */
object GlandData {
    /**
     * Keyed by gland size and built with linkedMapOf, so iterating keys or values visits sizes in
     * the order written, smallest first, and reordering entries changes that order. It holds 13
     * sizes, including "20S16" and "25S", which bw lacks; "25S" also has no a2 range, so a size
     * found here may be missing from the other tables. The notes in recs quote the second and
     * third numbers as sealing OD limits: the 4×50 note cites 32's maximum 33.9 and 40's minimum
     * 27.9. The trailing label can differ from bw's for the same size, for example PVC06 here and
     * PVC05 there for "20".
     */
    val cw: Map<String, CwWindow> = linkedMapOf(
        "20S16" to CwWindow(8.7,   6.1,  13.1, 0.8,  1.25, "PVC04"),
        "20S"   to CwWindow(11.7,  9.5,  15.9, 0.8,  1.25, "PVC04"),
        "20"    to CwWindow(14.0,  12.5, 20.9, 0.8,  1.25, "PVC06"),
        "25S"   to CwWindow(20.0,  14.0, 22.0, 1.25, 1.6,  "PVC09"),
        "25"    to CwWindow(20.0,  18.2, 26.2, 1.25, 1.6,  "PVC09"),
        "32"    to CwWindow(26.0,  23.7, 33.9, 1.6,  2.0,  "PVC11"),
        "40"    to CwWindow(32.2,  27.9, 40.4, 1.6,  2.0,  "PVC15"),
        "50S"   to CwWindow(38.2,  35.2, 46.7, 2.0,  2.5,  "PVC18"),
        "50"    to CwWindow(44.1,  40.4, 53.0, 2.0,  2.5,  "PVC21"),
        "63S"   to CwWindow(50.0,  45.6, 59.4, 2.0,  2.5,  "PVC23"),
        "63"    to CwWindow(56.0,  54.6, 65.8, 2.0,  2.5,  "PVC25"),
        "75S"   to CwWindow(62.0,  59.0, 72.0, 2.0,  2.5,  "PVC28"),
        "75"    to CwWindow(68.0,  66.7, 78.4, 2.5,  3.0,  "PVC30"),
    )

    /**
     * Holds 11 sizes, all of them also keys of cw, in the same ascending insertion order. Every
     * Rec.bw value in recs is a key here. "25S" and "20S16" are absent, so get on either returns
     * null, while Rec.cw values such as "50S" or "75" are resolved through cw instead. Each entry
     * carries two numbers, the second always the larger, plus a label. For each size the first
     * number equals cw's first number except at "32", which has 26.3 here and 26.0 in cw.
     */
    val bw: Map<String, BwWindow> = linkedMapOf(
        "20S" to BwWindow(11.7, 15.8, "PVC04"),
        "20"  to BwWindow(14.0, 21.1, "PVC05"),
        "25"  to BwWindow(20.0, 27.2, "PVC07"),
        "32"  to BwWindow(26.3, 34.1, "PVC10"),
        "40"  to BwWindow(32.2, 42.4, "PVC13"),
        "50S" to BwWindow(38.2, 50.1, "PVC16"),
        "50"  to BwWindow(44.1, 55.7, "PVC19"),
        "63S" to BwWindow(50.0, 62.4, "PVC23"),
        "63"  to BwWindow(56.0, 68.2, "PVC24"),
        "75S" to BwWindow(62.0, 76.8, "PVC27"),
        "75"  to BwWindow(68.0, 82.9, "PVC29"),
    )

    /** A2 fit windows: OD range per gland size. */
    val a2: List<Pair<String, ClosedFloatingPointRange<Double>>> = listOf(
        "20S16" to (3.2..8.7),   "20S" to (6.1..11.7),  "20" to (6.5..14.0),
        "25" to (11.1..20.0),    "32" to (17.0..26.3),  "40" to (23.5..32.2),
        "50S" to (31.0..38.2),   "50" to (35.6..44.0),  "63S" to (41.5..49.9),
        "63" to (47.2..55.9),    "75S" to (54.0..61.9), "75" to (61.1..67.9),
    )

    /** Conductor sizes (mm²) offered per core count. */
    val csaFor: Map<Int, List<Double>> = mapOf(
        2 to listOf(1.5, 2.5, 4.0, 6.0, 10.0, 16.0, 25.0, 35.0, 50.0, 70.0, 95.0,
            120.0, 150.0, 185.0, 240.0, 300.0, 400.0),
        3 to listOf(1.5, 2.5, 4.0, 6.0, 10.0, 16.0, 25.0, 35.0, 50.0, 70.0, 95.0,
            120.0, 150.0, 185.0, 240.0, 300.0, 400.0),
        4 to listOf(1.5, 2.5, 4.0, 6.0, 10.0, 16.0, 25.0, 35.0, 50.0, 70.0, 95.0,
            120.0, 150.0, 185.0, 240.0, 300.0, 400.0),
        5 to listOf(1.5, 2.5, 4.0, 6.0, 10.0, 16.0, 25.0),
    )

    /** Recommended gland: BW size, CW size (defaults to the BW size),
     *  an alternative, whether to measure the OD, and a note. */
    data class Rec(val bw: String, val cw: String = bw, val alt: String? = null,
                   val measure: Boolean = false, val note: String? = null)

    /** Recommendations keyed by core count, then conductor size (mm²). */
    val recs: Map<Int, Map<Double, Rec>> = mapOf(
        2 to mapOf(
            1.5 to Rec("20S"), 2.5 to Rec("20S"), 4.0 to Rec("20S"),
            6.0 to Rec("20S", alt = "20",
                note = "Both fit — 20S seals to OD 15.9 mm, 20 from 12.5 mm."),
            10.0 to Rec("20"),
            16.0 to Rec("25"),
            25.0 to Rec("25",
                note = "Some charts print 25S — it fails the OD check (max 22.0 mm vs ~23.8 mm cable). Don’t use it."),
            35.0 to Rec("32"), 50.0 to Rec("25", alt = "32", measure = true,
                note = "Genuinely marginal: 25 seals to OD 26.2 mm and typical 2×50 is ~25.8 mm. Use 32 above ~26 mm."),
            70.0 to Rec("32"), 95.0 to Rec("32"),
            120.0 to Rec("40"), 150.0 to Rec("40"),
            185.0 to Rec("50"), 240.0 to Rec("50"),
            300.0 to Rec("50", alt = "63S", measure = true,
                note = "Published charts split — measure the OD."),
            400.0 to Rec("63"),
        ),
        3 to mapOf(
            1.5 to Rec("20S"), 2.5 to Rec("20S"), 4.0 to Rec("20S"),
            6.0 to Rec("20"), 10.0 to Rec("20"), 16.0 to Rec("25"),
            25.0 to Rec("32",
                note = "25 is borderline (typical OD 25.2 mm, and 1.6 mm armour sits at 25’s limit)."),
            35.0 to Rec("32"), 50.0 to Rec("32"), 70.0 to Rec("32"),
            95.0 to Rec("40"), 120.0 to Rec("50", "50S"),
            150.0 to Rec("50", "50S", alt = "50",
                note = "Both fit the typical OD ~44–46 mm."),
            185.0 to Rec("50"), 240.0 to Rec("63S", alt = "63", measure = true,
                note = "Typical OD ~54–57 mm straddles the 63’s minimum (54.6) — measure."),
            300.0 to Rec("63"), 400.0 to Rec("75S", "75"),
        ),
        4 to mapOf(
            1.5 to Rec("20S"), 2.5 to Rec("20S"), 4.0 to Rec("20"), 6.0 to Rec("20"),
            10.0 to Rec("25"), 16.0 to Rec("25"),
            25.0 to Rec("32"), 35.0 to Rec("32"),
            50.0 to Rec("32", alt = "40",
                note = "OD ~32.0 mm is snug in a 32 (max 33.9); a 40 also fits (min 27.9)."),
            70.0 to Rec("40"),
            95.0 to Rec("50", "50S", alt = "50",
                note = "OD ~41.7 mm fits both 50S (35.2–46.7) and 50 (40.4–53.0)."),
            120.0 to Rec("50",
                note = "50S must NOT be used — OD ~47.1 mm exceeds its 46.7 max."),
            150.0 to Rec("50"), 185.0 to Rec("63"), 240.0 to Rec("63", alt = "75S"),
            300.0 to Rec("75"),
            400.0 to Rec("75", measure = true,
                note = "Razor-thin: OD ~78.1 mm vs CW 75 max 78.4. Measure — CMP’s range then jumps to 90; other charts quote 85/90S sizes CMP doesn’t make."),
        ),
        5 to mapOf(
            1.5 to Rec("20S"), 2.5 to Rec("20S"), 4.0 to Rec("20"),
            6.0 to Rec("25"), 10.0 to Rec("25"),
            16.0 to Rec("25", measure = true,
                note = "Borderline: typical OD 26.3 mm vs CW 25 max 26.2 — measure if using CW."),
            25.0 to Rec("32", alt = "40", measure = true,
                note = "OD ~30.9 mm fits both — published charts split."),
        ),
    )

    /** Entry thread: "M" plus the leading digits of the gland size (63S → "M63"). */
    fun thread(size: String) = "M" + size.takeWhile(Char::isDigit)

    /** Parts list for a gland size: sizes up to 32 (or without a leading
     *  number) get two of each part, larger sizes one. */
    fun kit(size: String): String =
        if ((size.takeWhile(Char::isDigit).toIntOrNull() ?: 0) <= 32)
            "2 glands · locknuts · earth tags · shrouds"
        else "1 gland · locknut · earth tag · shroud"
}
