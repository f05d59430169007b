/*
 * Checks TransformerLogic's single formulas and that non-positive inputs give null. It also checks
 * that the three full calculations agree on one 1000 kVA, 11 kV / 0.433 kV case, and how the CT
 * ratio is suggested.
 */
package com.qualemex.relayapp.calculations

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** TransformerLogic's rules (plain JUnit). */
class TransformerLogicTest {

    @Test fun currentAndPowerByPhase() {
        // Three-phase gives 1000 / (√3 × 11) = 52.486 A; single-phase gives 1000 / 11 = 90.909 A.
        assertEquals(52.486, TransformerLogic.calculateCurrent(1000.0, 11.0)!!, 1e-3)
        assertEquals(90.909, TransformerLogic.calculateCurrent(1000.0, 11.0, threePhase = false)!!, 1e-3)
        // √3 × 100 × 11 = 1905.256 kVA, and without √3, 100 × 11 = 1100 kVA.
        assertEquals(1905.256, TransformerLogic.calculatePowerKVA(100.0, 11.0)!!, 1e-3)
        assertEquals(1100.0, TransformerLogic.calculatePowerKVA(100.0, 11.0, threePhase = false)!!, 1e-9)
        // Inverting the three-phase form gives back 11 kV.
        assertEquals(11.0, TransformerLogic.calculateVoltageKV(1905.256, 100.0)!!, 1e-5)
        assertEquals(25.404, TransformerLogic.calculateTurnsRatio(11.0, 0.433)!!, 1e-3)
        // Secondary current is the primary current times the ratio, 100 × 25.404 = 2540.4 A, and
        // division undoes it.
        assertEquals(2540.4, TransformerLogic.calculateSecondaryCurrent(100.0, 25.404)!!, 1e-9)
        assertEquals(100.0, TransformerLogic.calculatePrimaryCurrent(2540.4, 25.404)!!, 1e-9)
    }

    @Test fun nonPositiveInputsGiveNull() {
        assertNull(TransformerLogic.calculateCurrent(0.0, 11.0))
        assertNull(TransformerLogic.calculatePowerKVA(100.0, -1.0))
        assertNull(TransformerLogic.calculateVoltageKV(1000.0, 0.0))
        assertNull(TransformerLogic.calculateTurnsRatio(11.0, 0.0))
        assertNull(TransformerLogic.calculateSecondaryCurrent(0.0, 25.0))
        assertNull(TransformerLogic.calculatePrimaryCurrent(100.0, 0.0))
        // Each full calculation also returns null for a zero input.
        assertNull(TransformerLogic.calculateFromPowerAndVoltages(0.0, 11.0, 0.433))
        assertNull(TransformerLogic.calculateFromVoltagesAndPrimaryCurrent(11.0, 0.433, 0.0))
        assertNull(TransformerLogic.calculateFromVoltagesAndSecondaryCurrent(0.0, 0.433, 100.0))
    }

    @Test fun theThreeCalculationsAgree() {
        val fromPower = TransformerLogic.calculateFromPowerAndVoltages(1000.0, 11.0, 0.433)!!
        assertEquals(1.0, fromPower.powerMVA, 1e-12)
        assertEquals(52.486, fromPower.primaryCurrentAmps, 1e-3)
        // 1000 / (√3 × 0.433) = 1333.372 A.
        assertEquals(1333.372, fromPower.secondaryCurrentAmps, 1e-3)
        // The ratio prints to two decimals, followed by :1.
        assertEquals("25.40:1", fromPower.getRatioString())
        assertEquals("11.0kV / 0.433kV", fromPower.getVoltageRatioString())

        // Feeding the primary current back in recovers 1000 kVA and the same secondary current.
        val fromPrimary = TransformerLogic.calculateFromVoltagesAndPrimaryCurrent(11.0, 0.433, fromPower.primaryCurrentAmps)!!
        assertEquals(1000.0, fromPrimary.powerKVA, 1e-6)
        assertEquals(fromPower.secondaryCurrentAmps, fromPrimary.secondaryCurrentAmps, 1e-6)

        // Single-phase: 1000 / 0.433 = 2309.469 A on the secondary and 1000 / 11 = 90.909 A on the
        // primary.
        val fromSecondary = TransformerLogic.calculateFromVoltagesAndSecondaryCurrent(11.0, 0.433, 2309.469, threePhase = false)!!
        assertEquals(1000.0, fromSecondary.powerKVA, 1e-3)
        assertEquals(90.909, fromSecondary.primaryCurrentAmps, 1e-3)
        assertEquals(false, fromSecondary.threePhase)
    }

    @Test fun suggestedCtRatioIsTheNextStandardRating() {
        // 52.49 A rounds up to the 60 A rating, while 50 A, itself a rating, is kept.
        assertEquals("60/1A", TransformerLogic.suggestCTRatio(52.49))
        assertEquals("50/1A", TransformerLogic.suggestCTRatio(50.0))
        // 9000 A still gives 5000/1A.
        assertEquals("5000/1A", TransformerLogic.suggestCTRatio(9000.0))
        // A current of zero gives a dash.
        assertEquals("—", TransformerLogic.suggestCTRatio(0.0))
    }
}
