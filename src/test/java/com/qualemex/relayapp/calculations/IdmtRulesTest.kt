/*
 * Checks IdmtCurves' trip times, its standard point table and its T conversions, and
 * CurveIdLogic's ranking and TMS estimate. The cases use exact curve values, so most tolerances
 * can be tight. The SI points, built once at TMS 0.1, come from CurveIdLogic's own formula, so SI
 * matches them with zero error.
 */
package com.qualemex.relayapp.calculations

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Plain JUnit: the IDMT and curve-identification rules the two screens rest on. */
class IdmtRulesTest {

    @Test fun idmtTripsOnlyAbovePickup() {
        CurveType.entries.forEach { curve ->
            assertNull(curve.name, IdmtCurves.calculateTripTime(1.0, 1.0, 0.1, curve, 0.5))
            // No curve trips at or below pickup: 1.0 and 0.9 against a 1.0 pickup both give null.
            assertNull(curve.name, IdmtCurves.calculateTripTime(0.9, 1.0, 0.1, curve, 0.5))
        }
        // SI at 2×Is, TMS 0.1: 0.014 / (2^0.02 − 1)
        assertEquals(1.0029, IdmtCurves.calculateTripTime(2.0, 1.0, 0.1, CurveType.STANDARD_INVERSE)!!, 1e-4)
        // VI at 10×Is, TMS 1: 13.5 / 9; EI: 80 / 99; LTI: 120 / 9
        assertEquals(1.5, IdmtCurves.calculateTripTime(10.0, 1.0, 1.0, CurveType.VERY_INVERSE)!!, 1e-9)
        assertEquals(80.0 / 99, IdmtCurves.calculateTripTime(10.0, 1.0, 1.0, CurveType.EXTREMELY_INVERSE)!!, 1e-9)
        assertEquals(120.0 / 9, IdmtCurves.calculateTripTime(10.0, 1.0, 1.0, CurveType.LONG_TIME_INVERSE)!!, 1e-9)
    }

    @Test fun definiteTimeIgnoresTheMultipleAndHasNoT() {
        val points = IdmtCurves.calculateStandardPoints(2.0, 0.1, CurveType.DEFINITE_TIME, 0.7)
        // The map keeps insertion order, which this list comparison relies on.
        assertEquals(listOf(1.3, 2.0, 4.0, 8.0, 10.0, 20.0), points.keys.toList())
        // Every point equals the 0.7 s setting, whatever its multiple of the 2.0 pickup.
        points.values.forEach { assertEquals(0.7, it!!, 0.0) }
        // DT has no T: both conversions give null, and T entry is not supported.
        assertNull(IdmtCurves.tmsToSchneiderT(0.1, CurveType.DEFINITE_TIME))
        assertNull(IdmtCurves.schneiderTToTms(1.0, CurveType.DEFINITE_TIME))
        assertEquals(false, IdmtCurves.supportsSchneiderTEntry(CurveType.DEFINITE_TIME))
    }

    @Test fun schneiderTIsTheTimeAt10IsAndRoundTrips() {
        // Only curves that support T entry are checked.
        CurveType.entries.filter { IdmtCurves.supportsSchneiderTEntry(it) }.forEach { curve ->
            val t = IdmtCurves.tmsToSchneiderT(0.25, curve)!!
            // T equals the curve's trip time at 10 × Is with the same TMS of 0.25.
            assertEquals(curve.name, IdmtCurves.calculateTripTime(10.0, 1.0, 0.25, curve)!!, t, 1e-9)
            // Converting T back gives 0.25 to within 1e-12.
            assertEquals(curve.name, 0.25, IdmtCurves.schneiderTToTms(t, curve)!!, 1e-12)
        }
    }

    private val siAt01 = listOf(2.0, 5.0, 10.0).map { m ->
        CurveIdLogic.TestPoint(m, CurveIdLogic.calculateTripTime(m, 0.1, CurveIdLogic.CurveType.SI)!!)
    }

    @Test fun curveIdRanksBestFirstWithConfidenceBands() {
        // identifyCurve ranks every curve against the points for TMS 0.1, best first.
        val ranked = CurveIdLogic.identifyCurve(siAt01, 0.1)
        assertEquals(CurveIdLogic.CurveType.SI, ranked.first().curve)
        assertEquals(0.0, ranked.first().averageErrorPercent, 1e-9)
        assertEquals(CurveIdLogic.MatchConfidence.EXCELLENT, ranked.first().confidence)
        // The errors must come in rising order.
        assertEquals(ranked.map { it.averageErrorPercent }.sorted(), ranked.map { it.averageErrorPercent })
        // Times 4% and 12% off rate EXCELLENT and POSSIBLE; no points or no TMS rank nothing.
        val off = { pct: Double -> siAt01.map { it.copy(tripTimeSeconds = it.tripTimeSeconds / (1 + pct / 100)) } }
        // Finds SI wherever it ranks, because its place can change once the times are off.
        val si = { pts: List<CurveIdLogic.TestPoint> -> CurveIdLogic.identifyCurve(pts, 0.1).first { it.curve == CurveIdLogic.CurveType.SI } }
        assertEquals(CurveIdLogic.MatchConfidence.EXCELLENT, si(off(4.0)).confidence)
        assertEquals(CurveIdLogic.MatchConfidence.POSSIBLE, si(off(12.0)).confidence)
        assertEquals(emptyList<CurveIdLogic.CurveMatch>(), CurveIdLogic.identifyCurve(emptyList(), 0.1))
        // A TMS of 0 ranks nothing, just like an empty list.
        assertEquals(emptyList<CurveIdLogic.CurveMatch>(), CurveIdLogic.identifyCurve(siAt01, 0.0))
    }

    @Test fun curveIdEstimatesTheTmsAsTheMeanOfThePoints() {
        assertEquals(0.1, CurveIdLogic.estimateTMS(siAt01, CurveIdLogic.CurveType.SI)!!, 1e-12)
        // DT: the measured time is the setting, averaged over the points; points at or below 1×Is are skipped.
        val dt = listOf(CurveIdLogic.TestPoint(2.0, 0.4), CurveIdLogic.TestPoint(5.0, 0.6), CurveIdLogic.TestPoint(1.0, 9.0))
        // (0.4 + 0.6) / 2 = 0.5. The 9.0 s point at 1.0 × Is is left out.
        assertEquals(0.5, CurveIdLogic.estimateTMS(dt, CurveIdLogic.CurveType.DT)!!, 1e-12)
        assertNull(CurveIdLogic.estimateTMS(emptyList(), CurveIdLogic.CurveType.SI))
        // A single point at 1.0 × Is leaves nothing to average.
        assertNull(CurveIdLogic.estimateTMS(listOf(CurveIdLogic.TestPoint(1.0, 1.0)), CurveIdLogic.CurveType.SI))
    }
}
