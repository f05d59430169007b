package com.qualemex.relayapp.calculations

import kotlin.math.abs
import kotlin.math.pow

/**
 * Curve Identification Logic
 * Compares site-measured trip times at known current multiples
 * against theoretical IEC 60255 / IEEE curve equations
 * to identify which protection curve is in use.
 */
object CurveIdLogic {

    /**
     * Calculate theoretical trip time (seconds) for a curve
     * at a given current multiple and TMS.
     * Returns null if invalid inputs.
     */
    fun calculateTripTime(multiple: Double, tms: Double, curve: CurveType): Double? {
        // DT ignores the multiple in its formula, but it still returns null at or below 1.0
        // because this guard runs first.
        if (multiple <= 1.0) return null
        if (tms <= 0.0) return null
        return when (curve) {
            // At 10x and TMS 0.1, 10^0.02 - 1 ≈ 0.0471, so 0.14 / 0.0471 ≈ 2.97, giving about
            // 0.297 s.
            CurveType.SI      -> { val d = multiple.pow(0.02) - 1; if (d <= 0) null else (0.14 / d) * tms }
            CurveType.VI      -> { val d = multiple - 1; if (d <= 0) null else (13.5 / d) * tms }
            CurveType.EI      -> { val d = multiple.pow(2.0) - 1; if (d <= 0) null else (80.0 / d) * tms }
            CurveType.LTI     -> { val d = multiple - 1; if (d <= 0) null else (120.0 / d) * tms }
            CurveType.DT      -> tms   // definite time — trip time is just the TMS setting
            CurveType.MI      -> { val d = multiple.pow(0.02) - 1; if (d <= 0) null else (0.0515 / d + 0.114) * tms }
            CurveType.IEEE_VI -> { val d = multiple.pow(2.0) - 1; if (d <= 0) null else (19.61 / d + 0.491) * tms }
            CurveType.IEEE_EI -> { val d = multiple.pow(2.0) - 1; if (d <= 0) null else (28.2 / d + 0.1217) * tms }
        }
    }

    /**
     * expectedTimes follows the order of the input test points, with null where this curve gives
     * no time.
     */
    data class CurveMatch(
        val curve: CurveType,
        val averageErrorPercent: Double,
        val maxErrorPercent: Double,
        val confidence: MatchConfidence,
        val expectedTimes: List<Double?>
    )

    enum class MatchConfidence(val displayName: String, val color: Long) {
        EXCELLENT("Excellent", 0xFF4CAF50.toLong()),
        GOOD("Good", 0xFF8BC34A.toLong()),
        POSSIBLE("Possible", 0xFFFFEB3B.toLong()),
        UNLIKELY("Unlikely", 0xFFFF9800.toLong()),
        NO_MATCH("No Match", 0xFFF44336.toLong())
    }

    /**
     * Given site test points and a selected TMS, rank all curves
     * by how well they match the measured trip times.
     */
    fun identifyCurve(
        testPoints: List<TestPoint>,
        tms: Double
    ): List<CurveMatch> {
        if (testPoints.isEmpty() || tms <= 0) return emptyList()

        return CurveType.entries.mapNotNull { curve ->
            val expectedTimes = testPoints.map { calculateTripTime(it.currentMultiple, tms, curve) }
            // expectedTimes keeps its nulls, so the zip pairs each point with its own expected
            // time.
            val errors = testPoints.zip(expectedTimes).mapNotNull { (point, expected) ->
                if (expected == null) null
                else percentError(expected, point.tripTimeSeconds)
            }

            // Curves with no computable error are left out of the ranking
            if (errors.isEmpty()) return@mapNotNull null

            val avg = errors.average()
            // errors is non-empty here, so the 0.0 fallback is never used.
            val max = errors.maxOrNull() ?: 0.0

            CurveMatch(
                curve = curve,
                averageErrorPercent = avg,
                maxErrorPercent = max,
                confidence = getConfidence(avg),
                expectedTimes = expectedTimes
            )
        }.sortedBy { it.averageErrorPercent }
    }

    private fun percentError(expected: Double, actual: Double): Double {
        // A zero measured time would divide by zero, so it counts as 100% error.
        if (actual == 0.0) return 100.0
        return abs((expected - actual) / actual) * 100.0
    }

    /**
     * Bands use strict upper bounds, so an average of exactly 5.0 rates GOOD.
     */
    private fun getConfidence(avgError: Double): MatchConfidence {
        return when {
            avgError < 5.0  -> MatchConfidence.EXCELLENT
            avgError < 10.0 -> MatchConfidence.GOOD
            avgError < 20.0 -> MatchConfidence.POSSIBLE
            avgError < 35.0 -> MatchConfidence.UNLIKELY
            else            -> MatchConfidence.NO_MATCH
        }
    }

    /**
     * Estimate TMS from the test points if curve is known.
     * Useful when you know the curve but not the TMS setting.
     */
    fun estimateTMS(testPoints: List<TestPoint>, curve: CurveType): Double? {
        if (testPoints.isEmpty()) return null
        val estimates = testPoints.mapNotNull { point ->
            estimateTmsForPoint(point.currentMultiple, point.tripTimeSeconds, curve)
        }
        // Every usable point counts equally in the mean; skipped points are left out.
        return if (estimates.isEmpty()) null else estimates.average()
    }

    /**
     * This inverts calculateTripTime, so each curve's constants must match there.
     */
    private fun estimateTmsForPoint(multiple: Double, tripTime: Double, curve: CurveType): Double? {
        if (multiple <= 1.0 || tripTime <= 0) return null
        return when (curve) {
            CurveType.SI      -> { val d = multiple.pow(0.02) - 1; if (d <= 0) null else tripTime / (0.14 / d) }
            CurveType.VI      -> { val d = multiple - 1; if (d <= 0) null else tripTime / (13.5 / d) }
            CurveType.EI      -> { val d = multiple.pow(2.0) - 1; if (d <= 0) null else tripTime / (80.0 / d) }
            CurveType.LTI     -> { val d = multiple - 1; if (d <= 0) null else tripTime / (120.0 / d) }
            // DT trip time equals the TMS, so the measured time is the TMS.
            CurveType.DT      -> tripTime
            CurveType.MI      -> { val d = multiple.pow(0.02) - 1; if (d <= 0) null else tripTime / (0.0515 / d + 0.114) }
            CurveType.IEEE_VI -> { val d = multiple.pow(2.0) - 1; if (d <= 0) null else tripTime / (19.61 / d + 0.491) }
            CurveType.IEEE_EI -> { val d = multiple.pow(2.0) - 1; if (d <= 0) null else tripTime / (28.2 / d + 0.1217) }
        }
    }

    /**
     * Inside CurveIdLogic this nested enum hides the package-level CurveType.
     */
    enum class CurveType(val displayName: String, val fullName: String, val standard: String) {
        SI("SI", "Standard Inverse", "IEC 60255"),
        VI("VI", "Very Inverse", "IEC 60255"),
        EI("EI", "Extremely Inverse", "IEC 60255"),
        LTI("LTI", "Long Time Inverse", "BS 142 / UK practice"),
        DT("DT", "Definite Time", "IEC 60255"),
        MI("MI", "Moderately Inverse", "IEEE C37.112"),
        IEEE_VI("IEEE-VI", "Very Inverse", "IEEE C37.112"),
        IEEE_EI("IEEE-EI", "Extremely Inverse", "IEEE C37.112")
    }

    data class TestPoint(
        val currentMultiple: Double,
        val tripTimeSeconds: Double
    )

    /** Suggested test multiples for reliable curve identification */
    val suggestedTestMultiples = listOf(2.0, 5.0, 10.0, 20.0)
}
