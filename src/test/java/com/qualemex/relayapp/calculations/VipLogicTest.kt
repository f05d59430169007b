/*
 * Checks the two relay calculators' trip times, pickups and high-set handling against hand-worked
 * figures. Each test calls the logic objects directly and compares numbers, so no UI or Android
 * runtime is involved. The current is always passed against an Is of 100 A, so a fault of 900 A is
 * 9 × Is. `calculateEffectiveTripTime` returns the time paired with a stage label: ">" when the
 * curve time stands and ">>" when the high-set takes over.
 */
package com.qualemex.relayapp.calculations

import com.qualemex.relayapp.calculations.Vip200Logic.CurveType as Curve
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class VipLogicTest {
    /**
     * Compares a (time, stage) result. The stage must match exactly. A null expected time requires
     * a null actual time, and a number must match within 0.1 ms.
     */
    private fun assertPair(time: Double?, stage: String, actual: Pair<Double?, String>) {
        assertEquals(stage, actual.second)
        if (time == null) assertNull(actual.first) else assertEquals(time, actual.first!!, 1e-4)
    }

    @Test fun vip200HighSetClamp() {
        // Fixes Is at 100 A and defaults the high-set multiple to 8, so any fault above 800 A is
        // over the high-set unless `on` is false or `hs` is null.
        fun eff(fault: Double, curve: Curve, t: Double, low: Double, on: Boolean, hs: Double? = 8.0) =
            Vip200Logic.calculateEffectiveTripTime(fault, 100.0, t, curve, low, hs, on)
        // Above the high-set the 25 ms clamp wins over a slower IDMT time.
        assertPair(0.025, ">>", eff(900.0, Curve.SI, 0.1, 1.2, true))
        // The same current with high-set off, or no multiple, stays on the curve.
        val si9 = Vip200Logic.calculateTripTime(900.0, 100.0, 0.1, Curve.SI)
        // At 9 × Is the SI time is 0.14/(9^0.02 − 1) × 0.1 ≈ 0.31 s. With the high-set off, that
        // slower time comes back under the curve stage.
        assertPair(si9, ">", eff(900.0, Curve.SI, 0.1, 1.2, false))
        // A null multiple disables the clamp just as the switch does. In the next case, EI at 20 ×
        // Is with 0.01 gives 80/399 × 0.01 ≈ 2 ms, already under 25 ms. In the DT case after it, 9
        // × Is is below the DT start of 10 but above the high-set of 8.
        assertPair(si9, ">", eff(900.0, Curve.SI, 0.1, 1.2, true, null))
        // An IDMT time already faster than the clamp is kept.
        assertPair(80.0 / 399 * 0.01, ">", eff(2000.0, Curve.EI, 0.01, 1.2, true))
        // Above the high-set but below the DT start: the clamp trips.
        assertPair(0.025, ">>", eff(900.0, Curve.DT, 1.0, 10.0, true))
    }

    @Test fun vip200PickupAndCurves() {
        for (c in listOf(Curve.SI, Curve.VI, Curve.EI)) {
            // SI, VI and EI give no time at 1.19 × Is but do give one at 1.2 × Is. This pins the
            // pickup at 1.2 × Is.
            assertNull(Vip200Logic.calculateTripTime(119.0, 100.0, 1.0, c))
            assertNotNull(Vip200Logic.calculateTripTime(120.0, 100.0, 1.0, c))
        }
        // RI, unlike the other inverse curves, already trips at exactly 1.0 × Is.
        assertNotNull(Vip200Logic.calculateTripTime(100.0, 100.0, 1.0, Curve.RI))
        // DT starts at the passed multiple and gives 2.00 × t/T whatever the current.
        assertNull(Vip200Logic.calculateTripTime(149.0, 100.0, 0.5, Curve.DT, 1.5))
        // At 10 × Is, far above the 1.5 start, a setting of 0.5 gives 1.0 s. At 1.49 × Is, just
        // above, no trip is returned.
        assertEquals(1.0, Vip200Logic.calculateTripTime(1000.0, 100.0, 0.5, Curve.DT, 1.5)!!, 1e-9)
        // These curve types never yield a time. An Is of zero also yields null rather than a
        // division result.
        for (c in listOf(Curve.LTI, Curve.S2, Curve.OFF)) assertNull(Vip200Logic.calculateTripTime(500.0, 100.0, 1.0, c))
        assertNull(Vip200Logic.calculateTripTime(500.0, 0.0, 1.0, Curve.SI))
        // Code 3 maps to EI and code 9 maps to SI.
        assertEquals(Curve.EI, Curve.fromCode(3))
        assertEquals(Curve.SI, Curve.fromCode(9))
        // These thresholds agree with the pickups exercised above: 1.2 for VI, 1.0 for RI.
        assertEquals(1.2, Vip200Logic.getLowThresholdForCurve(Curve.VI), 0.0)
        assertEquals(1.0, Vip200Logic.getLowThresholdForCurve(Curve.RI), 0.0)
        // The time at 10 × Is is the curve's own time there (to the 2 decimals of baseTimeT).
        for (c in Curve.validCurves) {
            val time = Vip200Logic.calculateTripTime(1000.0, 100.0, 0.3, c)!!
            // The tolerance is 0.5 % of the curve time, which allows for the rounding inside
            // `calculateTimeAt10Is`.
            assertEquals(c.name, time, Vip200Logic.calculateTimeAt10Is(0.3, c)!!, time * 0.005)
        }
        assertNull(Vip200Logic.calculateTimeAt10Is(0.3, Curve.LTI))
    }

    /**
     * Unlike VIP200, VIP300 takes a dial value and a multiplier M, and their product sets the
     * time.
     */
    @Test fun vip300DefiniteTimeAndCurveMapping() {
        // DT: dial × M once the current reaches the DT multiple of pickup; no TMS.
        assertEquals(0.9, Vip300Logic.calculateTripTime(150.0, 100.0, 0.30, 3, "DT", 1.5)!!, 1e-9)
        // The DT stage starts at 1.5 × Is: 150 A with dial 0.30 and M 3 gives 0.9 s, while 149 A
        // gives null.
        assertNull(Vip300Logic.calculateTripTime(149.0, 100.0, 0.30, 3, "DT", 1.5))
        // DT has no TMS, so `getActualTms` returns null.
        assertNull(Vip300Logic.getActualTms(0.30, 3, "DT"))
        // IDMT: dial × M is the time at 10 × Is on each mapped curve.
        for (c in listOf("SI", "VI", "EI", "RI")) {
            // Dial 0.20 × M 2 = 0.4 s at 1000 A, which is 10 × Is. The same figure must hold for
            // all four curves.
            assertEquals(c, 0.4, Vip300Logic.calculateTripTime(1000.0, 100.0, 0.20, 2, c)!!, 1e-3)
        }
        // Maps every entry of `curveTypes` in order. Six entries must give five shared curve types
        // and a final null.
        assertEquals(
            listOf(CurveType.DEFINITE_TIME, CurveType.RI, CurveType.STANDARD_INVERSE, CurveType.VERY_INVERSE, CurveType.EXTREMELY_INVERSE, null),
            Vip300Logic.curveTypes.map(Vip300Logic::mapCurveType),
        )
        // Matching is case-sensitive ("si" fails), and LTI has no mapping.
        for (c in listOf("si", "LTI")) assertNull(Vip300Logic.mapCurveType(c))
        assertNull(Vip300Logic.calculateTripTime(1000.0, 100.0, 0.20, 2, "off"))
        // SI/VI/EI start at 1.2 × Is, RI below that.
        assertNull(Vip300Logic.calculateTripTime(119.0, 100.0, 0.20, 2, "VI"))
        // RI trips at 1.1 × Is, whereas VI returns null at 1.19 × Is.
        assertNotNull(Vip300Logic.calculateTripTime(110.0, 100.0, 0.20, 2, "RI"))
    }

    @Test fun vip300HighSet() {
        // With Is 100 A, dial 0.30, M 1 and DT start 1.0, the curve time is always 0.3 s. The
        // high-set multiple and time are untyped, so they take either a number or the string
        // "off".
        fun eff(fault: Double, curve: String, hs: Any?, hsTime: Any?) =
            Vip300Logic.calculateEffectiveTripTime(fault, 100.0, 0.30, 1, curve, 1.0, hs, hsTime)
        // 600 A is exactly 6 × Is and trips the high-set, while 599 A does not. The limit is
        // therefore inclusive.
        assertPair(0.05, ">>", eff(600.0, "DT", 6.0, 0.05))
        // Below the limit, with "off", or when the curve is already faster, the curve time stands.
        assertPair(0.3, ">", eff(599.0, "DT", 6.0, 0.05))
        assertPair(0.3, ">", eff(600.0, "DT", "off", 0.05))
        // A high-set time of 0.40 s is slower than the 0.3 s curve, so the curve result and ">"
        // are kept.
        assertPair(0.3, ">", eff(600.0, "DT", 6.0, 0.40))
        // A curve that never trips still trips on the high-set.
        assertPair(0.05, ">>", eff(600.0, "off", 6.0, 0.05))
    }
}
