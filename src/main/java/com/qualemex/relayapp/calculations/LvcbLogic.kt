/*
 * Models ABB low-voltage breaker trip units: catalogs of frames, trip units and setting steps,
 * ideal trip-time curves for each protection function, and tolerance bands that turn an expected
 * trip time into an acceptance window. The calculateAbb functions turn a test current and settings
 * into an expected time in seconds, or null for no trip. tripWindow takes such a time, looks up a
 * NumericTolerance set through numericTolerance, and returns a TripWindow. formatTripTime and
 * formatWindow turn these results into text. All shared state is read-only lists and tolerance
 * constants held in the object, so calls can come in any order.
 */
package com.qualemex.relayapp.calculations

import kotlin.math.pow

/**
 * LVCB trip-time formulas, tolerance bands and formatters for ABB trip units.
 */
object LvcbLogic {

    /**
     * Only the display name is carried; every catalog, curve and tolerance below is keyed on the
     * ABB enums alone.
     */
    enum class Manufacturer(val displayName: String) {
        ABB("ABB SACE"),
        TERASAKI("Terasaki")
    }

    // =========================================================================
    // ABB UNIT TYPES + CATALOGS
    // =========================================================================

    enum class AbbFrame(
        val displayName: String,
        val frameSize: Int,
        val availableTripUnits: List<AbbTripUnit>
    ) {
        /**
         * frameSize equals the largest rating getAbbRatings returns for the frame, e.g. 160 for T1
         * and 320 for T4.
         */
        TMAX_T1("Tmax T1 (160A)", 160,
            listOf(AbbTripUnit.TMF, AbbTripUnit.TMD)),
        TMAX_T2("Tmax T2 (160A)", 160,
            listOf(AbbTripUnit.TMD, AbbTripUnit.MA, AbbTripUnit.PR221DS_LSI)),
        TMAX_T3("Tmax T3 (250A)", 250,
            listOf(AbbTripUnit.TMD, AbbTripUnit.MA)),
        TMAX_T4("Tmax T4 (250/320A)", 320,
            listOf(AbbTripUnit.TMD, AbbTripUnit.TMA, AbbTripUnit.MA, AbbTripUnit.PR221DS_LSI, AbbTripUnit.PR222DS_P_LSIG)),
        TMAX_T5("Tmax T5 (400/630A)", 630,
            listOf(AbbTripUnit.TMA, AbbTripUnit.PR221DS_LSI, AbbTripUnit.PR222DS_P_LSIG)),
        TMAX_T6("Tmax T6 (630-1000A)", 1000,
            listOf(AbbTripUnit.TMA, AbbTripUnit.PR221DS_LSI, AbbTripUnit.PR222DS_P_LSIG)),
        /**
         * Emax frames list only PR1xx/P units and Emax 2 frames only Ekip units; both groups are
         * flagged isEmaxCurve.
         */
        EMAX_E1("Emax E1 (800-1250A)", 1250,
            listOf(AbbTripUnit.PR111_P, AbbTripUnit.PR112_P, AbbTripUnit.PR121_P, AbbTripUnit.PR122_P, AbbTripUnit.PR123_P)),
        EMAX_E2("Emax E2 (800-1600A)", 1600,
            listOf(AbbTripUnit.PR111_P, AbbTripUnit.PR112_P, AbbTripUnit.PR121_P, AbbTripUnit.PR122_P, AbbTripUnit.PR123_P)),
        EMAX_E3("Emax E3 (800-3200A)", 3200,
            listOf(AbbTripUnit.PR111_P, AbbTripUnit.PR112_P, AbbTripUnit.PR121_P, AbbTripUnit.PR122_P, AbbTripUnit.PR123_P)),
        EMAX_E4("Emax E4 (3200-4000A)", 4000,
            listOf(AbbTripUnit.PR112_P, AbbTripUnit.PR121_P, AbbTripUnit.PR122_P, AbbTripUnit.PR123_P)),
        EMAX_E6("Emax E6 (4000-6300A)", 6300,
            listOf(AbbTripUnit.PR112_P, AbbTripUnit.PR121_P, AbbTripUnit.PR122_P, AbbTripUnit.PR123_P)),
        EMAX2_E12("Emax 2 E1.2 (250-1600A)", 1600,
            listOf(AbbTripUnit.EKIP_DIP, AbbTripUnit.EKIP_TOUCH)),
        EMAX2_E22("Emax 2 E2.2 (400-2500A)", 2500,
            listOf(AbbTripUnit.EKIP_DIP, AbbTripUnit.EKIP_TOUCH)),
        EMAX2_E42("Emax 2 E4.2 (400-4000A)", 4000,
            listOf(AbbTripUnit.EKIP_DIP, AbbTripUnit.EKIP_TOUCH)),
        EMAX2_E62("Emax 2 E6.2 (400-6300A)", 6300,
            listOf(AbbTripUnit.EKIP_DIP, AbbTripUnit.EKIP_TOUCH))
    }

    /**
     * The positional Boolean arguments follow the constructor order: isThermomagnetic,
     * hasAdjustableIr, hasAdjustableI3, hasShortTime, hasGroundFault, i2tSelectable, then
     * isEmaxCurve, which defaults to false for the Tmax units.
     */
    enum class AbbTripUnit(
        val displayName: String,
        val protectionFunctions: String,
        val isThermomagnetic: Boolean,
        val hasAdjustableIr: Boolean,
        val hasAdjustableI3: Boolean,
        val hasShortTime: Boolean,
        val hasGroundFault: Boolean,
        val i2tSelectable: Boolean,
        val isEmaxCurve: Boolean = false
    ) {
        TMF("TMF (Fixed)", "LI", true, false, false, false, false, false),
        TMD("TMD (Adjustable Ir)", "LI", true, true, false, false, false, false),
        TMA("TMA (Adjustable Ir & I3)", "LI", true, true, true, false, false, false),
        /**
         * MA is flagged thermomagnetic, so tripWindow gives it the thermal L bands and the
         * THERMOMAG tolerance set, the same as TMF, TMD and TMA.
         */
        MA("MA (Magnetic Only)", "I", true, false, true, false, false, false),
        /**
         * The Tmax electronic units leave isEmaxCurve false, so the curve functions use the 6×I1
         * long-time reference and the 8×In short-time crossover for them.
         */
        PR221DS_LSI("PR221DS-LS/I", "LSI", false, true, true, true, false, true),
        PR222DS_P_LSIG("PR222DS/P-LSIG", "LSIG", false, true, true, true, true, true),
        PR111_P("PR111/P-LSIG", "LSIG", false, true, true, true, true, true, true),
        PR112_P("PR112/P-LSIG", "LSIG", false, true, true, true, true, true, true),
        PR121_P("PR121/P-LSIG", "LSIG", false, true, true, true, true, true, true),
        PR122_P("PR122/P-LSIG", "LSIG", false, true, true, true, true, true, true),
        PR123_P("PR123/P-LSIG", "LSIG", false, true, true, true, true, true, true),
        EKIP_DIP("Ekip Dip", "LSIG", false, true, true, true, true, true, true),
        EKIP_TOUCH("Ekip Touch", "LSIG", false, true, true, true, true, true, true)
    }

    // ---- ABB setting-parameter catalogs ----
    val abbTmaI3Range = listOf(5.0, 6.25, 7.5, 8.75, 10.0)                    // TMA, x In
    /**
     * MA steps go from 6 to 12 × In, one step per whole multiple.
     */
    val abbMaI3Range = listOf(6.0, 7.0, 8.0, 9.0, 10.0, 11.0, 12.0)           // MA, x In
    /**
     * Steps of 0.02 from 0.40 to 1.00 × In, 31 values in all.
     */
    val abbTmaxIrRange = listOf(
        0.40, 0.42, 0.44, 0.46, 0.48, 0.50, 0.52, 0.54, 0.56, 0.58,
        0.60, 0.62, 0.64, 0.66, 0.68, 0.70, 0.72, 0.74, 0.76, 0.78,
        0.80, 0.82, 0.84, 0.86, 0.88, 0.90, 0.92, 0.94, 0.96, 0.98, 1.00
    ) // x In
    /**
     * Each value is the long-time delay at 6 × I1, which is the reference point
     * calculateAbbLongTimeTrip uses when isEmax is false.
     */
    val abbTmaxTrOptions = listOf(3.0, 6.0, 9.0, 18.0)                        // long-time delay, s @6Ir
    /**
     * PR222 starts at 0.6 × Ir, while PR221 starts at 1.0 × Ir.
     */
    val abbTmaxIsdRange_PR222 = listOf(0.6, 1.0, 2.0, 3.0, 4.0, 6.0, 8.0, 10.0)  // x Ir
    val abbTmaxIsdRange_PR221 = listOf(1.0, 2.0, 3.0, 4.0, 6.0, 8.0, 10.0)       // x Ir
    val abbTmaxTsdOptions = listOf(0.05, 0.10, 0.25, 0.50)                    // s
    val abbTmaxIiRange_PR222 = listOf(1.5, 2.0, 3.0, 4.0, 6.0, 8.0, 10.0, 12.0)
    val abbTmaxIiRange_PR221 = listOf(1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0)
    val abbTmaxIgRange = listOf(0.20, 0.30, 0.40, 0.50, 0.60, 0.70, 0.80, 0.90, 1.00)
    val abbTmaxTgOptions = listOf(0.10, 0.20, 0.40, 0.80)                     // ground trip time
    val abbEmaxIrRange = listOf(0.40, 0.50, 0.60, 0.70, 0.80, 0.90, 1.00)
    /**
     * For Emax units the long-time delay is referenced to 3 × I1, which matches the isEmax factor
     * in calculateAbbLongTimeTrip.
     */
    val abbEmaxTrOptions = listOf(3.0, 12.0, 24.0, 36.0, 48.0, 72.0, 108.0, 144.0)
    val abbEmaxIsdRange = listOf(1.0, 1.5, 2.0, 2.5, 3.0, 3.5, 4.0, 5.0, 6.0, 7.0, 8.0, 8.5, 9.0, 9.5, 10.0)
    val abbEmaxTsdOptions = listOf(0.10, 0.20, 0.30, 0.40, 0.50, 0.60, 0.70, 0.80)
    val abbEmaxIiRange = listOf(
        1.5, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0, 11.0, 12.0, 13.0, 14.0, 15.0
    )
    val abbEmaxIgRange = listOf(0.20, 0.30, 0.40, 0.60, 0.80, 0.90, 1.00)
    val abbEmaxTgOptions = listOf(0.10, 0.20, 0.40, 0.80)
    /**
     * Four display strings: the pickup band, the summary under normal conditions, the summary
     * under degraded conditions, and the catalog reference.
     */
    data class AbbTolerance(
        val pickupBand: String,
        val normalSummary: String,
        val degradedSummary: String,
        val source: String
    )

    /** Human-readable tolerance summary for a trip unit. */
    fun getAbbTolerance(tripUnit: AbbTripUnit): AbbTolerance = when (tripUnit) {
        // Only text is returned; the numeric bands that tripWindow uses live in the
        // NumericTolerance constants, so any change here has to be made there too.
        AbbTripUnit.MA -> AbbTolerance(
            "Magnetic only",
            "Magnetic (I3) adjustable 6–12×In, ±20%",
            "Magnetic ±20%",
            "Tmax cat. 1SDC210015D0202"
        )
        AbbTripUnit.PR221DS_LSI -> AbbTolerance(
            "1.05 – 1.30 × I1 (T2), 1.1 – 1.30 (T4–T6)",
            "L ±10% (≤6In) / ±20%; S ±10%; I ±10% (T2 ±20%)",
            "S / I ±20%; I ≤40 ms",
            "Tmax cat. 1SDC210015D0202"
        )
        AbbTripUnit.TMD, AbbTripUnit.TMF -> AbbTolerance(
            "Thermal: 1.05 (non-trip) / 1.3 (trip) × Ir per IEC 60947-2",
            "Magnetic (I3) fixed 10×In, ±20%",
            "Magnetic ±20% (thermal bands unchanged)",
            "Tmax cat. 1SDC210015D0202"
        )
        AbbTripUnit.TMA -> AbbTolerance(
            "Thermal: 1.05 (non-trip) / 1.3 (trip) × Ir per IEC 60947-2",
            "Magnetic (I3) adjustable 5–10×In, ±20%",
            "Magnetic ±20% (thermal bands unchanged)",
            "Tmax cat. 1SDC210015D0202"
        )
        // The source string picks the Emax 2 catalog for the two Ekip units and the Emax catalog
        // for PR121/122/123.
        AbbTripUnit.PR121_P, AbbTripUnit.PR122_P, AbbTripUnit.PR123_P,
        AbbTripUnit.EKIP_DIP, AbbTripUnit.EKIP_TOUCH -> AbbTolerance(
            "1.05 – 1.2 × I1",
            "L ±10% (≤6In) / ±20%; S ±7% (≤6In) / ±10%; I ±10%, ≤30 ms; G ±7%",
            "L ±20%; S ±10% / ±20%; I ±15%, ≤60 ms; G ±15% / ±20%",
            if (tripUnit != AbbTripUnit.EKIP_DIP && tripUnit != AbbTripUnit.EKIP_TOUCH)
                "Emax cat. 1SDC200006D0209" else "Emax 2 cat. 1SDC200023D0203"
        )
        AbbTripUnit.PR112_P -> AbbTolerance(
            "1.1 – 1.2 × I1",
            "L ±10% (≤4In) / ±20%; S ±7% / ±10%; I ±10% (≤4In) / ±15%, ≤25 ms; G ±10%",
            "L ±20%; S ±10% / ±20%; I ±15%, ≤60 ms; G ±15% / ±20%",
            "Emax cat. 1SDC200001D0201"
        )
        AbbTripUnit.PR111_P -> AbbTolerance(
            "1.1 – 1.2 × I1",
            "L ±10% (≤3In) / ±20%; S ±10%; I ±20%, ≤35 ms (≤30 ms >3In); G ±10% / ±20%",
            "L ±20%; S ±20%; I ±20%, ≤60 ms; G ±20%",
            "Emax cat. 1SDC200001D0201"
        )
        AbbTripUnit.PR222DS_P_LSIG -> AbbTolerance(
            "1.1 – 1.3 × I1",
            "L ±10%; S ±10%; I ±10%; G ±15%",
            "S / I ±20%; I ≤50 ms; G ±20%",
            "Tmax cat. 1SDC210015D0202"
        )
    }

    /**
     * Only iThr is required. A null field means the function has no band for that unit, and
     * tripWindow then returns TripWindow.None for it.
     */
    data class NumericTolerance(              // tolerance bands per protection function
        val lPickup: Pair<Double, Double>? = null,  // pickup band, × I1
        val lTime: TimeTol? = null,                 // long-time delay tolerance
        val sThr: Pct? = null, val sTimeK: TimeTol? = null, val sTimeI2t: TimeTol? = null,
        val iThr: Pct,                              // instantaneous pickup tolerance
        val iTimeMax: Pct? = null,                  // instantaneous maximum trip time (s), read from Pct.below/above
        val gThr: Pct? = null, val gTimeK: TimeTol? = null, val gTimeI2t: TimeTol? = null,
        val minSetTime: Double? = null              // if the S/G delay setting (s) is below this, degraded bands apply
    )

    /** A fractional tolerance: [below] up to splitIn × In, [above] beyond. */
    class Pct(val below: Double, val above: Double = below, val splitIn: Double = Double.MAX_VALUE) {
        /**
         * splitIn is a multiple of the rating In, not of Ir. For example, Pct(0.10, 0.20, 6.0)
         * with In = 1000 gives 0.10 at 5000 A and 0.20 at 7000 A. Because above defaults to below,
         * a single-value Pct gives the same fraction at any current.
         */
        fun at(testCurrent: Double, inRating: Int) = if (testCurrent <= splitIn * inRating) below else above
    }

    /** A fractional time tolerance with an optional cap/floor on the tolerance (ms). */
    class TimeTol(
        val pct: Pct,                   // fraction of the expected time
        val capMs: Double? = null,      // upper limit of the tolerance (ms)
        val floorMs: Double? = null     // lower limit of the tolerance (ms)
    ) {
        /**
         * Returns the half-width in seconds. The fraction times the time is first capped and then
         * floored. For example, with EMAX_NORMAL sTimeK at 0.5 s, 10% gives 0.05 s, and the 40 ms
         * cap cuts it to 0.04 s. With PR222 sTimeK at 0.05 s, 10% gives 0.005 s, and the 10 ms
         * floor raises it to 0.01 s.
         */
        fun seconds(time: Double, testCurrent: Double, inRating: Int): Double {
            var tolerance = pct.at(testCurrent, inRating) * time
            if (capMs != null) tolerance = minOf(tolerance, capMs / 1000.0)
            // The floor is applied after the cap, so when both are set and the floor is the
            // larger, the floor wins.
            if (floorMs != null) return maxOf(tolerance, floorMs / 1000.0)
            return tolerance
        }
    }

    // ---- ABB comparison tolerances ----

    private val EMAX_NORMAL = NumericTolerance(
        lPickup = 1.05 to 1.20, lTime = TimeTol(Pct(0.10, 0.20, splitIn = 6.0)),
        sThr = Pct(0.07, 0.10, splitIn = 6.0), sTimeK = TimeTol(Pct(0.10), capMs = 40.0),
        sTimeI2t = TimeTol(Pct(0.15, 0.20, splitIn = 6.0)),
        iThr = Pct(0.10), iTimeMax = Pct(0.03),
        gThr = Pct(0.07), gTimeK = TimeTol(Pct(0.10), capMs = 40.0),
        gTimeI2t = TimeTol(Pct(0.15)),
        minSetTime = 0.10
    )
    /**
     * This set has no minSetTime, so tripWindow's switch to degraded bands never loops back here.
     */
    private val EMAX_DEGRADED = NumericTolerance(
        lPickup = 1.05 to 1.20, lTime = TimeTol(Pct(0.20)),
        sThr = Pct(0.10), sTimeK = TimeTol(Pct(0.20)), sTimeI2t = TimeTol(Pct(0.20)),
        iThr = Pct(0.15), iTimeMax = Pct(0.06),
        gThr = Pct(0.15), gTimeK = TimeTol(Pct(0.20)), gTimeI2t = TimeTol(Pct(0.20))
    )
    /**
     * Its iTimeMax is 35 ms up to 3 × In and 30 ms beyond, in seconds.
     */
    private val PR111_NORMAL = NumericTolerance(
        lPickup = 1.10 to 1.20, lTime = TimeTol(Pct(0.10, 0.20, splitIn = 3.0)),
        sThr = Pct(0.10), sTimeK = TimeTol(Pct(0.20), capMs = 50.0),
        sTimeI2t = TimeTol(Pct(0.20)),
        iThr = Pct(0.20), iTimeMax = Pct(0.035, 0.03, splitIn = 3.0),
        gThr = Pct(0.10), gTimeK = TimeTol(Pct(0.20)), gTimeI2t = TimeTol(Pct(0.20))
    )
    private val PR111_DEGRADED = NumericTolerance(
        lPickup = 1.10 to 1.25, lTime = TimeTol(Pct(0.20)),
        sThr = Pct(0.10), sTimeK = TimeTol(Pct(0.20)),
        sTimeI2t = TimeTol(Pct(0.20)),
        iThr = Pct(0.20), iTimeMax = Pct(0.06),
        gThr = Pct(0.15), gTimeK = TimeTol(Pct(0.20)), gTimeI2t = TimeTol(Pct(0.20))
    )
    private val PR112_NORMAL = NumericTolerance(
        lPickup = 1.10 to 1.20, lTime = TimeTol(Pct(0.10, 0.20, splitIn = 4.0)),
        sThr = Pct(0.07, 0.10, splitIn = 4.0),
        sTimeK = TimeTol(Pct(0.10, 0.15, splitIn = 4.0), capMs = 50.0),
        sTimeI2t = TimeTol(Pct(0.15, 0.20, splitIn = 4.0)),
        iThr = Pct(0.10, 0.15, splitIn = 4.0), iTimeMax = Pct(0.025),
        gThr = Pct(0.10), gTimeK = TimeTol(Pct(0.10), capMs = 50.0),
        gTimeI2t = TimeTol(Pct(0.20))
    )
    // Tmax T4-T6 PR221DS-LS/I
    private val PR221_T456_NORMAL = NumericTolerance(
        lPickup = 1.10 to 1.30, lTime = TimeTol(Pct(0.10, 0.20, splitIn = 6.0)),
        sThr = Pct(0.10), sTimeK = TimeTol(Pct(0.10, 0.20, splitIn = 6.0)), sTimeI2t = TimeTol(Pct(0.10, 0.20, splitIn = 6.0)),
        iThr = Pct(0.10)
    )
    private val PR221_T456_DEGRADED = PR221_T456_NORMAL.copy(
        sThr = Pct(0.20), sTimeK = TimeTol(Pct(0.20)), sTimeI2t = TimeTol(Pct(0.20)),
        iThr = Pct(0.20), iTimeMax = Pct(0.04)
    )
    // Tmax T2 PR221DS-LS/I
    private val PR221_T2_NORMAL = NumericTolerance(
        lPickup = 1.05 to 1.30, lTime = TimeTol(Pct(0.10, 0.20, splitIn = 2.0)),
        sThr = Pct(0.10, 0.20, splitIn = 2.0), sTimeK = TimeTol(Pct(0.20)), sTimeI2t = TimeTol(Pct(0.20)),
        iThr = Pct(0.20)
    )
    private val PR221_T2_DEGRADED = PR221_T2_NORMAL.copy(
        sThr = Pct(0.20), sTimeK = TimeTol(Pct(0.20)), sTimeI2t = TimeTol(Pct(0.20)),
        iThr = Pct(0.20), iTimeMax = Pct(0.04)
    )
    // Tmax T4-T6 PR222DS/P LSIG
    private val PR222_NORMAL = NumericTolerance(
        lPickup = 1.10 to 1.30, lTime = TimeTol(Pct(0.10)),
        sThr = Pct(0.10), sTimeK = TimeTol(Pct(0.10), floorMs = 10.0),
        sTimeI2t = TimeTol(Pct(0.10)),
        iThr = Pct(0.10),
        gThr = Pct(0.10), gTimeK = TimeTol(Pct(0.15)), gTimeI2t = TimeTol(Pct(0.15))
    )
    private val PR222_DEGRADED = PR222_NORMAL.copy(
        sThr = Pct(0.20), sTimeK = TimeTol(Pct(0.20)), sTimeI2t = TimeTol(Pct(0.20)),
        iThr = Pct(0.20), iTimeMax = Pct(0.05),
        gThr = Pct(0.20), gTimeK = TimeTol(Pct(0.20)), gTimeI2t = TimeTol(Pct(0.20))
    )

    // Thermal-magnetic: instantaneous pickup tolerance only.
    private val THERMOMAG = NumericTolerance(iThr = Pct(0.20))

    /** Tolerance bands for a trip unit; singlePhase selects the degraded set. */
    fun numericTolerance(
        tripUnit: AbbTripUnit, frame: AbbFrame?, singlePhase: Boolean
    ): NumericTolerance = when (tripUnit) {
        // The thermomagnetic units ignore both frame and singlePhase.
        AbbTripUnit.TMD, AbbTripUnit.TMA, AbbTripUnit.MA, AbbTripUnit.TMF -> THERMOMAG
        // A null frame, or any frame other than T2, takes the T4–T6 bands.
        AbbTripUnit.PR221DS_LSI -> when (frame) {
            AbbFrame.TMAX_T2 -> when {
                singlePhase -> PR221_T2_DEGRADED
                else -> PR221_T2_NORMAL
            }
            else ->
                if (singlePhase) PR221_T456_DEGRADED else PR221_T456_NORMAL
        }
        AbbTripUnit.PR222DS_P_LSIG -> if (singlePhase) PR222_DEGRADED else PR222_NORMAL
        AbbTripUnit.PR111_P -> if (singlePhase) PR111_DEGRADED else PR111_NORMAL
        // PR112 single-phase reuses the Emax degraded bands but widens the L pickup to 1.10–1.25 ×
        // I1.
        AbbTripUnit.PR112_P -> if (singlePhase) EMAX_DEGRADED.copy(lPickup = 1.10 to 1.25) else PR112_NORMAL
        AbbTripUnit.PR122_P, AbbTripUnit.PR123_P ->
            if (singlePhase) EMAX_DEGRADED.copy(lPickup = 1.10 to 1.25) else EMAX_NORMAL
        // Only this branch and PR122/PR123 return EMAX_NORMAL, whose minSetTime can push
        // tripWindow onto the degraded set.
        AbbTripUnit.PR121_P, AbbTripUnit.EKIP_DIP, AbbTripUnit.EKIP_TOUCH ->
            if (singlePhase) EMAX_DEGRADED else EMAX_NORMAL
    }

    private fun p(x: Double) = Pct(x)
    private fun t(x: Double) = TimeTol(Pct(x))

    /** Formats a fractional tolerance as a whole percentage. */
    private fun pctLabel(f: Double) = "${Math.round(f * 100)}%"

    /**
     * Selects by frame first and then by trip unit. A trip unit with no explicit case falls to the
     * frame's else list, e.g. T4 with PR222 gives 100, 160, 250 and 320. The trip unit is not
     * checked against the frame's availableTripUnits.
     */
    fun getAbbRatings(frame: AbbFrame, tripUnit: AbbTripUnit): List<Int> {
        return when (frame) {
            AbbFrame.TMAX_T1   -> listOf(16, 20, 25, 32, 40, 50, 63, 80, 100, 125, 160)
            AbbFrame.TMAX_T2   -> when (tripUnit) {
                AbbTripUnit.MA            -> listOf(10, 20, 25, 32, 52, 80, 100)
                AbbTripUnit.PR221DS_LSI   -> listOf(10, 25, 63, 100, 160)
                else                      -> listOf(16, 20, 25, 32, 40, 50, 63, 80, 100, 125, 160)
            }
            AbbFrame.TMAX_T3   -> when (tripUnit) {
                AbbTripUnit.MA  -> listOf(100, 125, 160, 200)
                else            -> listOf(63, 80, 100, 125, 160, 200, 250)
            }
            AbbFrame.TMAX_T4   -> when (tripUnit) {
                AbbTripUnit.MA  -> listOf(10, 25, 52, 80, 100, 125, 160, 200)
                AbbTripUnit.TMD -> listOf(20, 32, 50)
                AbbTripUnit.TMA -> listOf(80, 100, 125, 160, 200, 250)
                else            -> listOf(100, 160, 250, 320)
            }
            AbbFrame.TMAX_T5   -> when (tripUnit) {
                AbbTripUnit.TMA -> listOf(320, 400, 500)
                else            -> listOf(320, 400, 630)
            }
            AbbFrame.TMAX_T6   -> when (tripUnit) {
                AbbTripUnit.TMA -> listOf(630, 800)
                else            -> listOf(630, 800, 1000)
            }
            AbbFrame.EMAX_E1   -> listOf(800, 1000, 1250)
            AbbFrame.EMAX_E2   -> listOf(800, 1000, 1250, 1600)
            AbbFrame.EMAX_E3   -> listOf(800, 1000, 1250, 1600, 2000, 2500, 3200)
            AbbFrame.EMAX_E4   -> listOf(3200, 4000)
            AbbFrame.EMAX_E6   -> listOf(4000, 5000, 6300)
            AbbFrame.EMAX2_E12 -> listOf(250, 400, 630, 800, 1000, 1250, 1600)
            AbbFrame.EMAX2_E22 -> listOf(400, 630, 800, 1000, 1250, 1600, 2000, 2500)
            AbbFrame.EMAX2_E42 -> listOf(400, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000)
            AbbFrame.EMAX2_E62 -> listOf(400, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300)
        }
    }

    // ---- Fixed I3 (TMD / TMF) ----

    fun getAbbTmdI3(inRating: Int): Int {
        // Fixed 10×In
        return (10 * inRating)
    }

    /**
     * With In = 63 this returns 630 A, the same as getAbbTmdI3.
     */
    fun getAbbTmfI3(inRating: Int): Int {
        // TMF fixed 10×In
        return (10 * inRating)
    }

    // ---- ABB trip-time calculations ----

    /**
     * Long-time trip time: t1 · (k·I1 / I)² with k = 3 (Emax) or 6.
     * No trip at or below I1, and none above 12 × I1.
     */
    fun calculateAbbLongTimeTrip(faultCurrent: Double, i1: Double, t1: Double, isEmax: Boolean): Double? {
        // At or below I1 no long-time trip is predicted.
        if (faultCurrent <= i1) return null
        // At I = k × I1 the result equals t1. For example, with I1 = 100 A, t1 = 3 s and a Tmax
        // unit, 600 A gives 3 s and 300 A gives 3 × 2² = 12 s.
        val pickupCurrent = (if (isEmax) 3.0 else 6.0) * i1
        if (faultCurrent <= i1 * 12) return t1 * (pickupCurrent / faultCurrent).pow(2.0)
        return null
    }

    /**
     * Returns t2 as a flat time when i2t is off. When it is on, the result follows an
     * inverse-square curve up to a crossover of 10 × In for Emax or 8 × In otherwise. For example,
     * with In = 1000, Emax, t2 = 0.1 s and 5000 A, the result is 0.1 × (10000/5000)² = 0.4 s.
     * Unlike the long-time curve, there is no upper current limit.
     */
    fun calculateAbbShortTimeTrip(faultCurrent: Double, i2: Double, t2: Double, i2tOn: Boolean, inRating: Int, isEmax: Boolean): Double? {
        if (faultCurrent < i2) return null
        return if (i2tOn) {
            val i2tCrossover = (if (isEmax) 10.0 else 8.0) * inRating
            if (faultCurrent >= i2tCrossover) t2 else t2 * (i2tCrossover / faultCurrent).pow(2.0)
        } else t2
    }

    /**
     * A fixed 20 ms stands in for any current at or above I3. Being below 0.1 s, it counts as
     * instantaneous in isInstantaneous.
     */
    fun calculateAbbInstantaneousTrip(faultCurrent: Double, i3: Double): Double? {
        return if (faultCurrent >= i3) 0.020 else null
    }

    /**
     * The crossover is 10 × I4 rather than a multiple of In. For example, with I4 = 200 A, t4 =
     * 0.2 s and 1000 A, the result is 0.2 × (2000/1000)² = 0.8 s. Currents above 12 × In return
     * null.
     */
    fun calculateAbbGroundFaultTrip(faultCurrent: Double, i4: Double, t4: Double, i2tOn: Boolean, inRating: Int): Double? {
        if (faultCurrent < i4) return null
        if (faultCurrent > inRating * 12.0) return null
        return if (i2tOn) {
            val i2tCrossover = 10 * i4
            if (faultCurrent >= i2tCrossover) t4 else t4 * (i2tCrossover / faultCurrent).pow(2.0)
        } else t4
    }

    /**
     * The result depends only on the ratio to Ir. Above 1.05 and below 1.30 it is a flat 300 s.
     * From 1.30 up to 6 it is 150/(r² − 1), so r = 3 gives 150/8 = 18.75 s. At 6 × Ir and beyond
     * it returns null, which leaves higher currents to calculateAbbMagneticTrip.
     */
    fun calculateAbbThermalTrip(faultCurrent: Double, ir: Double): Double? {
        if (faultCurrent <= ir) return null
        val ratio = faultCurrent / ir
        if (ratio <= 1.05) return null
        if (ratio < 1.30) return 300.0
        if (ratio < 6.0) return (150.0 / (ratio.pow(2.0) - 1.0))
        return null
    }

    /**
     * A fixed 30 ms at or above I3, versus 20 ms for the electronic instantaneous function.
     */
    fun calculateAbbMagneticTrip(faultCurrent: Double, i3: Double): Double? {
        return if (faultCurrent >= i3) 0.030 else null
    }

    /**
     * The unit is chosen by size. Below 0.1 s the value is truncated to whole ms, so 0.0499
     * becomes "49 ms". Other examples: 0.25 gives "0.25 s", 5.5 gives "5.5 s", 18.75 gives "19 s"
     * and 300 gives "5.0 min". String.format follows the default locale for the decimal separator.
     */
    fun formatTripTime(timeSeconds: Double?): String {
        if (timeSeconds == null) return "No Trip"
        return when {
            timeSeconds < 0.1 -> "${(timeSeconds * 1000).toInt()} ms"
            timeSeconds < 1.0 -> String.format("%.2f s", timeSeconds)
            timeSeconds < 10.0 -> String.format("%.1f s", timeSeconds)
            timeSeconds < 60.0 -> String.format("%.0f s", timeSeconds)
            timeSeconds < 3600.0 -> String.format("%.1f min", timeSeconds / 60.0)
            else -> String.format("%.1f hr", timeSeconds / 3600.0)
        }
    }

    /**
     * Uses the same 0.1 s threshold as the ms branch of formatTripTime, so the 20 ms and 30 ms
     * results of the instantaneous and magnetic functions count as instantaneous.
     */
    fun isInstantaneous(timeSeconds: Double?): Boolean {
        if (timeSeconds == null) return false
        return timeSeconds < 0.1
    }

    // =========================================================================
    // Tolerance-aware trip window
    // =========================================================================

    /**
     * Predicted trip window for one test point.
     *  [Band]   test current lies inside the pickup tolerance band.
     *  [Window] expected trip time ± its time tolerance, in seconds.
     *  [Max]    only a maximum trip time (s) is given.
     *  [Na]     no tolerance band applies (thermal-magnetic L at or above 1.3×Ir).
     */
    sealed class TripWindow {
        data class Band(val label: String) : TripWindow()
        data class Window(val min: Double, val max: Double) : TripWindow()
        data class Max(val max: Double) : TripWindow()
        data class Na(val label: String) : TripWindow()
        object Inst : TripWindow()   // instantaneous, no time tolerance
        object None : TripWindow()   // no trip expected / no tolerance data
    }

    /**
     * Symmetric about t, with the lower edge clamped at zero so a tolerance larger than t cannot
     * give a negative time.
     */
    private fun window(t: Double, tol: Double) =
        TripWindow.Window(maxOf(0.0, t - tol), t + tol)

    /** Tolerance window for one protection function (L/S/I/G) at the test current. */
    fun tripWindow(
        tripUnit: AbbTripUnit, frame: AbbFrame?, inRating: Int, fn: Char, testCurrent: Double,
        time: Double?, singlePhase: Boolean, ir: Double, i2: Double, i3: Double, i4: Double,
        tsd: Double, tg: Double, i2tOn: Boolean, i2tOnG: Boolean
    ): TripWindow {
        // The set is chosen from the caller's singlePhase flag; the S/G branch may replace it with
        // the degraded set.
        val tol = numericTolerance(tripUnit, frame, singlePhase)
        when (fn) {
            'L' -> {
                // The thermomagnetic L case returns only a pickup band, or no band at all, and
                // never a time window. For example, with Ir = 100 A, 120 A (x = 1.2) gives the
                // band, and 150 A gives Na.
                if (tripUnit.isThermomagnetic) {
                    val x = testCurrent / ir
                    return when { x <= 1.05 -> TripWindow.None
                                  x < 1.30  -> TripWindow.Band("1.05–1.3 ×Ir")
                                  else      -> TripWindow.Na("bimetal — no band") }
                }
                // Returns None when the set has no L pickup band. The pickup is compared against
                // ir, which here plays the part of I1.
                val (lo, hi) = tol.lPickup ?: return TripWindow.None
                val x = testCurrent / ir
                // Below the pickup band no trip is expected. Inside it, only the band label is
                // returned. Above it, a time is needed. For example, with EMAX_NORMAL, In = 1000,
                // Ir = 800 A, 4800 A and a time of 12 s, 4800 ≤ 6 × 1000 selects 10%, giving a
                // window of 10.8–13.2 s.
                return when {
                    x < lo -> TripWindow.None
                    x <= hi -> TripWindow.Band("${lo}–${hi} ×I1")
                    time == null -> TripWindow.None
                    else -> {
                        val tt = tol.lTime ?: return TripWindow.None
                        window(time, tt.seconds(time, testCurrent, inRating))
                    }
                }
            }
            'S', 'G' -> {
                // S uses I2, tsd and the S i2t flag; G uses I4, tg and the G i2t flag. The rest of
                // the branch is shared.
                val (thr, tv, i2tOnX) = when (fn) {
                    'S' -> Triple(i2, tsd, i2tOn)
                    else  -> Triple(i4, tg,  i2tOnG) }
                // Delay settings below the minimum set time use the degraded bands.
                val tolX = tol.minSetTime?.takeIf { tv < it }?.let {
                    // Only EMAX_NORMAL sets minSetTime, at 0.10 s. A PR121 with tsd = 0.05 s is
                    // therefore checked against EMAX_DEGRADED, and a PR122 against the degraded
                    // copy with the wider L pickup.
                    numericTolerance(tripUnit, frame, true)
                } ?: tol
                val uncertThr = if (fn == 'S') tolX.sThr else tolX.gThr
                // Thermomagnetic units and PR221 have no G threshold, and thermomagnetic units
                // also have no S threshold, so those cases return None here.
                uncertThr ?: return TripWindow.None
                val u = uncertThr.at(testCurrent, inRating)
                // For example, with EMAX_NORMAL, In = 1000 and I2 = 3000 A, 3100 A selects 7% and
                // falls inside 2790–3210 A, giving "I2 ±7%". A current of 3500 A goes on to the
                // time window.
                return when {
                    testCurrent < thr * (1 - u) -> TripWindow.None
                    testCurrent <= thr * (1 + u) -> TripWindow.Band("${if (fn == 'S') "I2" else "I4"} ±${pctLabel(u)}")
                    time == null -> TripWindow.None
                    else -> {
                        // The time tolerance follows the i2t switch: the i2t set when it is on,
                        // the constant-time set when it is off. A null entry returns None.
                        val tt = if (fn == 'S') {
                            if (i2tOnX) tolX.sTimeI2t else tolX.sTimeK
                        } else {
                            if (i2tOnX) tolX.gTimeI2t else tolX.gTimeK
                        } ?: return TripWindow.None
                        window(time, tt.seconds(time, testCurrent, inRating))
                    }
                }
            }
            'I' -> {
                // The fraction is chosen by the test current and then applied to I3. For example,
                // THERMOMAG at 20% with I3 = 1000 A gives a band of 800–1200 A.
                val at = tol.iThr.at(testCurrent, inRating)
                return when {
                    testCurrent < i3 * (1 - at) -> TripWindow.None
                    testCurrent <= i3 * (1 + at) -> TripWindow.Band("I3 ±${pctLabel(at)}")
                    // Beyond the pickup band: maximum trip time where known, otherwise instantaneous.
                    tol.iTimeMax != null -> TripWindow.Max(tol.iTimeMax.at(testCurrent, inRating))
                    else -> TripWindow.Inst
                }
            }
        }
        return TripWindow.None
    }

    /** Engineering-unit rendering of a window. */
    fun formatWindow(w: TripWindow?): String = when (w) {
        // An empty string lets a missing or non-applicable window render as blank.
        null, TripWindow.None -> ""
        is TripWindow.Band -> w.label
        is TripWindow.Max -> "≤ " + if (w.max < 1.0) "${Math.round(w.max * 1000)} ms" else "${w.max} s"
        TripWindow.Inst -> "inst."
        is TripWindow.Na -> w.label
        is TripWindow.Window -> {
            // The unit is chosen by the upper edge b, and the lower edge is shown in the same
            // unit. For example, 10.8–13.2 has b < 60 and prints as "10.8–13.2 s", and 0.36–0.44
            // prints as "360–440 ms".
            val a = w.min; val b = w.max
            when {
                b < 1.0 -> "${Math.round(a * 1000)}–${Math.round(b * 1000)} ms"
                b < 10.0 -> String.format("%.2f–%.2f s", a, b)
                b < 60.0 -> String.format("%.1f–%.1f s", a, b)
                b < 3600.0 -> String.format("%.1f–%.1f min", a / 60.0, b / 60.0)
                else -> String.format("%.1f–%.1f hr", a / 3600.0, b / 3600.0)
            }
        }
    }
}
