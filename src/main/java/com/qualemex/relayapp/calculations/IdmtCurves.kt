package com.qualemex.relayapp.calculations

import kotlin.math.pow

/**
 * IDMT (Inverse Definite Minimum Time) relay curve calculations.
 * Based on IEC 60255 standard curves.
 *
 * Formula: t = (TMS × k) / ((I/Is)^a - 1)
 * Where:
 *   t  = trip time in seconds
 *   TMS = Time Multiplier Setting (dimensionless)
 *   Is = Pickup/Plug Setting Current (in Amps)
 *   I  = Fault/Operating current (in Amps)
 *   k  = curve constant
 *   a  = curve exponent
 */
object IdmtCurves {

    private data class CurveConstants(val k: Double, val a: Double)

    // IEC 60255 Standard Curve Constants
    private val iecConstants = mapOf(
        CurveType.STANDARD_INVERSE to CurveConstants(k = 0.14, a = 0.02),
        CurveType.VERY_INVERSE to CurveConstants(k = 13.5, a = 1.0),
        CurveType.EXTREMELY_INVERSE to CurveConstants(k = 80.0, a = 2.0),
        CurveType.LONG_TIME_INVERSE to CurveConstants(k = 120.0, a = 1.0)
    )

    /**
     * Calculate trip time for a given current
     * @param current    Operating/fault current (A)
     * @param pickupCurrent  Pickup/plug setting current (A)
     * @param tms        Time Multiplier Setting
     * @param curveType  Curve type
     * @return Trip time in seconds, or null if current ≤ pickup (no trip)
     */
    fun calculateTripTime(
        current: Double,
        pickupCurrent: Double,
        tms: Double,
        curveType: CurveType,
        definiteTime: Double = 0.0
    ): Double? {
        /**
         * With a positive pickup, this also keeps the multiple above 1, so the IEC and RI
         * denominators below start out positive.
         */
        if (current <= pickupCurrent) return null // No trip below pickup

        /**
         * Example: 1000 A with a 500 A pickup gives a multiple of 2.0.
         */
        val multiple = current / pickupCurrent // I/Is

        return when (curveType) {
            // Definite time ignores the multiple. Any current above pickup gives the same fixed
            // delay.
            CurveType.DEFINITE_TIME -> definiteTime
            CurveType.RI -> {
                // RI curve: t = TMS / (0.339 - 0.236 × (I/Is)^-1)
                val denominator = 0.339 - (0.236 / multiple)
                // This guard keeps a zero or negative denominator from producing an infinite or
                // negative trip time.
                if (denominator <= 0) return null
                tms / denominator
            }
            else -> {
                // A curve type with no entry in iecConstants yields null rather than an exception.
                val constants = iecConstants[curveType] ?: return null
                // Example, standard inverse at 2 × Is with TMS 0.1: 2^0.02 − 1 ≈ 0.01396, 0.14 /
                // 0.01396 ≈ 10.03, times 0.1 ≈ 1.00 s.
                val denominator = multiple.pow(constants.a) - 1.0
                if (denominator <= 0) return null
                (constants.k / denominator) * tms
            }
        }
    }

    /**
     * Calculate trip times at 1.3×, 2×, 4×, 8×, 10× and 20× pickup.
     */
    fun calculateStandardPoints(
        pickupCurrent: Double,
        tms: Double,
        curveType: CurveType,
        definiteTime: Double = 0.0
    ): Map<Double, Double?> {
        val multiples = listOf(1.3, 2.0, 4.0, 8.0, 10.0, 20.0)
        // associateWith keeps the list order in the returned map. A null value means no trip at
        // that multiple.
        return multiples.associateWith { m ->
            calculateTripTime(m * pickupCurrent, pickupCurrent, tms, curveType, definiteTime)
        }
    }

    /**
     * Calculate current for a given trip time (reverse calculation)
     */
    fun calculateCurrentForTime(
        targetTime: Double,
        pickupCurrent: Double,
        tms: Double,
        curveType: CurveType
    ): Double? {
        // A definite time delay does not depend on current, so there is nothing to invert.
        if (curveType == CurveType.DEFINITE_TIME) return null
        val constants = iecConstants[curveType]
        // Rearranging the RI formula gives I/Is = 0.236 / (0.339 − TMS/t). A multiple of 1 or less
        // is rejected, matching the forward null at or below pickup.
        if (curveType == CurveType.RI) {
            val denominator = 0.339 - (tms / targetTime)
            val multiple = if (denominator <= 0) null else 0.236 / denominator
            return multiple?.takeIf { it > 1.0 }?.times(pickupCurrent)
        }
        if (constants == null) return null
        // This equals (I/Is)^a, so raising it to 1/a recovers the multiple.
        val inverse = (constants.k * tms / targetTime) + 1
        if (inverse <= 0) return null
        return inverse.pow(1.0 / constants.a) * pickupCurrent
    }

    // ─────────────────────────────────────────────────────────
    // Schneider Electric relay conversion helpers
    // T is the trip time at 10 × Is for the given TMS
    // ─────────────────────────────────────────────────────────

    /** Convert TMS to Schneider 'T' setting */
    fun tmsToSchneiderT(tms: Double, curveType: CurveType): Double? {
        return when (curveType) {
            CurveType.DEFINITE_TIME -> null
            // 0.3154 is the RI denominator at 10 × Is: 0.339 − 0.236/10.
            CurveType.RI -> tms / 0.3154
            else -> {
                val constants = iecConstants[curveType] ?: return null
                // Trip time at I/Is = 10
                val denominator = 10.0.pow(constants.a) - 1.0
                if (denominator <= 0) return null
                // At 10 × Is, T is about 2.97 × TMS for standard inverse, 1.5 × TMS for very
                // inverse, 0.808 × TMS for extremely inverse and 13.3 × TMS for long time inverse.
                tms * constants.k / denominator
            }
        }
    }

    /** Convert Schneider 'T' back to TMS */
    fun schneiderTToTms(t: Double, curveType: CurveType): Double? {
        return when (curveType) {
            CurveType.DEFINITE_TIME -> null
            CurveType.RI -> t * 0.3154
            else -> {
                val constants = iecConstants[curveType] ?: return null
                // This is the inverse of tmsToSchneiderT: TMS = T × (10^a − 1) / k.
                t * (10.0.pow(constants.a) - 1.0) / constants.k
            }
        }
    }

    /**
     * Returns the factor converting TMS to Schneider 'T' (trip time at 10 × Is per unit TMS).
     */
    fun getSchneiderBFactor(curveType: CurveType): Double? {
        return when (curveType) {
            CurveType.DEFINITE_TIME -> null
            CurveType.RI -> 1.0 / 0.3154
            else -> {
                val constants = iecConstants[curveType] ?: return null
                val denominator = 10.0.pow(constants.a) - 1.0
                if (denominator <= 0) return null
                constants.k / denominator
            }
        }
    }

    /**
     * RI is included, because it has its own factor above.
     */
    fun supportsSchneiderTEntry(curveType: CurveType): Boolean =
        curveType != CurveType.DEFINITE_TIME
}
