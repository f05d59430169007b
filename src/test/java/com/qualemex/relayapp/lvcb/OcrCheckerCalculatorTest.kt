/*
 * Checks the bands OcrCheckerCalculator.calculateTest returns for each TestFunction against three
 * fixed settings: an AGR_L breaker on a 1000 A CT at LT scale 2, the same settings as AGR_R, and
 * an AGR_S on a 1600 A CT rated 800 A. Each case calls calc and compares the low, high and
 * midpoint output voltages to 1e-9, plus the time band for timed functions. The numbers show that
 * 0.15 V stands for the CT's rated primary. The last test checks the two voltage-to-current
 * helpers on their own.
 */
package com.qualemex.relayapp.lvcb

import com.qualemex.relayapp.ui.lvcb.OcrCheckerCalculator
import com.qualemex.relayapp.ui.lvcb.OcrSettings
import com.qualemex.relayapp.ui.lvcb.OcrType
import com.qualemex.relayapp.ui.lvcb.TestFunction
import com.qualemex.relayapp.ui.lvcb.TestResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class OcrCheckerCalculatorTest {
    private val l = OcrSettings(ocrType = OcrType.AGR_L, ctRatedPrimary = 1000.0, ltCurrentScale = 2.0)
    private val r = l.copy(ocrType = OcrType.AGR_R)
    private val s = OcrSettings(ocrType = OcrType.AGR_S, ctRatedPrimary = 1600.0, ratedCurrent = 800.0)

    private fun calc(f: TestFunction, st: OcrSettings) = OcrCheckerCalculator.calculateTest(f, st)
    /**
     * Compares all three output voltages at once; timed functions inject one voltage, so for them
     * low, high and midpoint are equal.
     */
    private fun assertBand(low: Double, high: Double, mid: Double, res: TestResult) {
        assertEquals(low, res.expectedOutputLow, 1e-9)
        assertEquals(high, res.expectedOutputHigh, 1e-9)
        assertEquals(mid, res.expectedOutputMidpoint, 1e-9)
    }

    @Test fun pickUpBands() {
        // LT P.U: L/R 0.15 V × scale², 1.05–1.2 ×, midpoint the band's mean; S 0.15 V × In/Ict, ±5%.
        val lt = calc(TestFunction.LT_PICKUP, l)
        // 0.15 V × 2² = 0.6 V; × 1.05 = 0.63, × 1.2 = 0.72, and their mean is 0.675.
        assertBand(0.63, 0.72, 0.675, lt)
        // Primary amps scale from 0.15 V = 1000 A: 0.63 / 0.15 × 1000 = 4200 and 0.72 gives 4800;
        // a pick-up has no time band.
        assertEquals(4200.0, lt.expectedPrimaryLow, 1e-6); assertEquals(4800.0, lt.expectedPrimaryHigh, 1e-6)
        assertNull(lt.expectedTimeLow)
        // For S, 0.15 × 800 / 1600 = 0.075 V, and ±5% gives 0.07125–0.07875.
        assertBand(0.07125, 0.07875, 0.075, calc(TestFunction.LT_PICKUP, s))
        // The IR change is asked for only at a scale of 1.5 or less.
        assertTrue(calc(TestFunction.LT_PICKUP, l.copy(ltCurrentScale = 1.5)).setupRequirements.first().startsWith("Change IR"))
        assertEquals("Set COLD/HOT switch to COLD", lt.setupRequirements.first())
        // ST P.U ±15% (L/R) or ±10% (S); INST and MCR ±20%; GF ±20% whatever the type.
        assertBand(0.51 * 2, 0.69 * 2, 0.6 * 2, calc(TestFunction.ST_CURRENT, l))
        // At ST scale 4 the S midpoint is 0.075 × 4 = 0.3 V, with a ±10% band.
        assertBand(0.27, 0.33, 0.3, calc(TestFunction.ST_CURRENT, s.copy(stCurrentScale = 4.0)))
        assertBand(2.4, 3.6, 3.0, calc(TestFunction.INST_CURRENT, l))
        assertBand(2.4, 3.6, 3.0, calc(TestFunction.MCR_CURRENT, l))
        assertBand(0.036, 0.054, 0.045, calc(TestFunction.GF_CURRENT, s))
        // NP P.U: IN/Ict, 1.05–1.2 × for L/R; PTA −2.5 / +7.5% for L/R.
        assertBand(0.07875, 0.09, 0.075, calc(TestFunction.NP_PICKUP, l))
        // 0.3 × 0.975 = 0.2925 and 0.3 × 1.075 = 0.3225.
        assertBand(0.2925, 0.3225, 0.3, calc(TestFunction.PTA_PICKUP, l.copy(ptaCurrentScale = 1.0)))
    }

    @Test fun timeBands() {
        // LT T: one voltage at 6 × (L) / 3 × (R) / 1.2 × (S); tR ±15% (L, S) or ±20% (R).
        val ltL = calc(TestFunction.LT_TIME, l)
        // 6 × the 0.6 V LT pick-up = 3.6 V; 8.5–11.5 s is 10 s ±15%.
        assertBand(3.6, 3.6, 3.6, ltL)
        assertEquals(8.5, ltL.expectedTimeLow!!, 1e-9); assertEquals(11.5, ltL.expectedTimeHigh!!, 1e-9)
        val ltR = calc(TestFunction.LT_TIME, r)
        // For R, 3 × 0.6 = 1.8 V, and 10 s ±20% = 8–12 s.
        assertBand(1.8, 1.8, 1.8, ltR)
        assertEquals(8.0, ltR.expectedTimeLow!!, 1e-9); assertEquals(12.0, ltR.expectedTimeHigh!!, 1e-9)
        // For S, 1.2 × 0.075 = 0.09 V.
        assertBand(0.09, 0.09, 0.09, calc(TestFunction.LT_TIME, s))
        // ST T and GF T at 1.2 × pick-up, ±15% of tsd / tg; PTA T around the PTA time; NP T shares tR.
        val st = calc(TestFunction.ST_TIME, l.copy(stTimeScale = 0.4))
        // 1.2 × the 1.2 V ST pick-up midpoint = 1.44 V; 0.4 s ±15% = 0.34–0.46 s.
        assertBand(1.44, 1.44, 1.44, st)
        assertEquals(0.34, st.expectedTimeLow!!, 1e-9); assertEquals(0.46, st.expectedTimeHigh!!, 1e-9)
        val gf = calc(TestFunction.GF_TIME, l.copy(gfCurrentScale = 2.0, gfTimeScale = 0.5))
        // 0.36 V is 1.2 × a 0.3 V GF pick-up at scale 2; 0.5 s × 0.85 = 0.425 s.
        assertBand(0.36, 0.36, 0.36, gf)
        assertEquals(0.425, gf.expectedTimeLow!!, 1e-9)
        assertEquals(48.0, calc(TestFunction.PTA_TIME, r).expectedTimeLow!!, 1e-9)
        // With ltTimeScale 10, NP T has the same 8.5 s low edge as LT T on the default settings,
        // since both use tR.
        assertEquals(8.5, calc(TestFunction.NP_TIME, l.copy(ltTimeScale = 10.0)).expectedTimeLow!!, 1e-9)
    }

    @Test fun voltsAmps() {
        // 3200 A on a 1600 A CT is 2 × 0.15 V = 0.3 V; the inverse maps 0.15 V back to 1600 A.
        assertEquals(0.3, OcrCheckerCalculator.primaryCurrentToVoltage(3200.0, 1600.0), 1e-12)
        assertEquals(1600.0, OcrCheckerCalculator.voltageToPrimaryCurrent(0.15, 1600.0), 1e-9)
    }
}
