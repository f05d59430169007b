package com.qualemex.relayapp.calculations

import kotlin.math.pow

/**
 * VIP200 Relay Logic
 */
object Vip200Logic {

    // INC BASE DEFAULTS
    val incBaseOptions = listOf(20, 125)

    // HIGH-SET MULTIPLES
    val highSetMultiples = listOf(3.0, 5.0, 8.0, 10.0, 13.0, 15.0, 18.0, 20.0)

    // HIGH-SET TIME (Schneider clamp)
    const val HIGH_SET_TIME_MS = 25.0
    /**
     * Must equal HIGH_SET_TIME_MS / 1000. The clamp compares it with trip times in seconds.
     */
    const val HIGH_SET_TIME_S = 0.025

    // RM6 BREAKER TIME
    const val RM6_BREAKER_TIME_MS = 80.0

    // NORMAL STANDARD TEST MULTIPLES (Current Injection)
    val standardTestMultiples = listOf(1.3, 2.0, 4.0)

    /**
     * baseTimeT is each formula's time at 10x Is with tOverT 1 (SI 2.97, VI 1.5, EI 0.81, RI
     * 3.17). Zero means the curve has no formula.
     */
    enum class CurveType(val code: Int, val displayName: String, val baseTimeT: Double) {
        DT(0, "DT", 2.00),
        SI(1, "SI", 2.97),
        VI(2, "VI", 1.50),
        EI(3, "EI", 0.81),
        LTI(4, "LTI", 0.0),
        RI(5, "RI", 3.17),
        S2(6, "S2", 0.0),
        OFF(7, "off", 0.0);

        companion object {
            fun fromCode(code: Int): CurveType {
                // Unknown codes fall back to SI instead of throwing.
                return entries.find { it.code == code } ?: SI
            }

            /**
             * LTI, S2 and OFF are left out because calculateTripTime returns null for them.
             */
            val validCurves: List<CurveType> = listOf(DT, SI, VI, EI, RI)
        }
    }

    /**
     * Calculate trip time for a given fault current and curve type
     * @param faultCurrent I in Amperes (Secondary)
     * @param pickupCurrent Is1 in Amperes (Secondary)
     * @param tOverT Device setting
     * @param curveType IDMT curve type identified by CurveType
     * @param lowThresholdMultiple Pickup multiple used for DT only
     * @return Trip time in seconds, or null if no trip
     */
    fun calculateTripTime(
        faultCurrent: Double,
        pickupCurrent: Double,
        tOverT: Double,
        curveType: CurveType,
        lowThresholdMultiple: Double = 1.2
    ): Double? {
        // Stops division by zero and negative current ratios.
        if (faultCurrent <= 0 || pickupCurrent <= 0) return null

        val m = faultCurrent / pickupCurrent

        // SI/VI/EI start at 1.2x Is, RI at 1.0x Is, DT at the passed multiple; other curves never trip
        val criteria = when (curveType) {
            CurveType.SI, CurveType.VI, CurveType.EI -> 1.2
            CurveType.RI -> 1.0
            CurveType.DT -> lowThresholdMultiple
            else -> return null
        }

        // Below the start multiple there is no trip, so the result is null.
        if (m < criteria) return null

        return when (curveType) {
            CurveType.SI -> {
                // Example: m = 10 gives 10^0.02 - 1 ≈ 0.0471, and 0.14 / 0.0471 ≈ 2.97 s at tOverT
                // 1.
                val denominator = m.pow(0.02) - 1
                if (denominator <= 0) return null
                0.14 / denominator * tOverT
            }
            CurveType.VI -> {
                val denominator = m - 1
                if (denominator <= 0) return null
                13.5 / denominator * tOverT
            }
            CurveType.EI -> {
                val denominator = m.pow(2.0) - 1
                if (denominator <= 0) return null
                80.0 / denominator * tOverT
            }
            CurveType.RI -> {
                 // This stays positive for any m above 0.696, so with m >= 1.0 it always does. At
                 // m = 1 it is 0.103, giving about 9.71 s × tOverT.
                 val innerDenom = 0.339 - 0.236 / m
                 if (innerDenom <= 0) return null
                 1.0 / innerDenom * tOverT
            }
            // DT ignores current. With tOverT 0.5 it gives 2.00 × 0.5 = 1.0 s.
            CurveType.DT -> CurveType.DT.baseTimeT * tOverT
            else -> null
        }
    }
    
    // Effective Trip Time with High-Set Clamp
    fun calculateEffectiveTripTime(
        faultCurrent: Double,
        pickupCurrent: Double,
        tOverT: Double,
        curveType: CurveType,
        lowThresholdMultiple: Double,
        highSetMultiple: Double?, // Multiple of Is1, or null if disabled
        highSetEnabled: Boolean
    ): Pair<Double?, String> {
        
        // 1. Calculate theoretical IDMT time (null if below pickup threshold)
        val idmtTime = calculateTripTime(faultCurrent, pickupCurrent, tOverT, curveType, lowThresholdMultiple)
        
        // 2. Check High-Set
        if (highSetEnabled && highSetMultiple != null) {
            // The limit is a multiple of the same pickup passed to calculateTripTime. Example: 100
            // A × 8 = 800 A.
            val highSetLimit = pickupCurrent * highSetMultiple
            if (faultCurrent >= highSetLimit) {
                // High-Set active: 25ms, unless the IDMT time is already faster
                val clampTime = HIGH_SET_TIME_S
                // The result is ">>" when the clamp sets the time. That includes a null IDMT time,
                // where current is above high-set but below the IDMT start.
                val symbol = if (idmtTime != null && idmtTime < clampTime) {
                    // IDMT is faster
                    ">"
                } else {
                    // Clamped
                    ">>"
                }
                val finalTime = if (idmtTime != null && idmtTime < clampTime) idmtTime else clampTime
                return Pair(finalTime, symbol)
            }
        }
        
        // With high-set off or not reached, the time may be null (no trip) and still carries ">".
        return Pair(idmtTime, ">")
    }

    /**
     * RI, DT and every other curve get 1.0 here.
     */
    fun getLowThresholdForCurve(curveType: CurveType): Double {
        return when (curveType) {
            CurveType.SI, CurveType.VI, CurveType.EI -> 1.2
            else -> 1.0
        }
    }
    
    /**
     * Calculate t at 10 Is (for validation/display)
     */
    fun calculateTimeAt10Is(tOverT: Double, curveType: CurveType): Double? {
        // This is a shortcut for m = 10. For VI, 13.5 / (10 - 1) = 1.5 = baseTimeT.
        return when (curveType) {
            CurveType.SI -> tOverT * CurveType.SI.baseTimeT
            CurveType.VI -> tOverT * CurveType.VI.baseTimeT
            CurveType.EI -> tOverT * CurveType.EI.baseTimeT
            CurveType.RI -> tOverT * CurveType.RI.baseTimeT
            CurveType.DT -> tOverT * CurveType.DT.baseTimeT
            else -> null
        }
    }

    /**
     * Helper to convert Ios/Inc ratio to Ios in Amperes
     */
    fun calculateIos(iosOverInc: Double, inc: Int): Double {
        // Example: 0.2 × 125 = 25 A.
        return iosOverInc * inc
    }

    /**
     * Helper to convert Is/Inc ratio to Is in Amperes
     */
    fun calculateIs(isOverInc: Double, inc: Int): Double {
        return isOverInc * inc
    }
}
