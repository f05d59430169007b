/*
 * Checks LvcbLogic's electronic and thermomagnetic trip times, its time format, and the tolerance
 * windows that tripWindow gives for each trip unit and protection function. The default locale is
 * set to US before each test and restored after it, so decimals print with a point. win fixes the
 * rated current and the settings, so each case varies only the current, the time and a few flags.
 */
package com.qualemex.relayapp.calculations

import com.qualemex.relayapp.calculations.LvcbLogic.AbbFrame
import com.qualemex.relayapp.calculations.LvcbLogic.AbbTripUnit
import com.qualemex.relayapp.calculations.LvcbLogic.TripWindow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import java.util.Locale

class LvcbLogicTest {
    /**
     * Captured once per instance, before the setup changes it.
     */
    private val saved = Locale.getDefault()
    @Before fun usLocale() = Locale.setDefault(Locale.US)
    @After fun restore() = Locale.setDefault(saved)

    private fun w(min: Double, max: Double) = TripWindow.Window(min, max)
    private fun assertWindow(expected: TripWindow.Window, actual: TripWindow) {
        // The cast fails the test when the result is not a Window.
        actual as TripWindow.Window
        assertEquals(expected.min, actual.min, 1e-9); assertEquals(expected.max, actual.max, 1e-9)
    }

    @Test fun electronicTripRules() {
        // L: none at or below I1 or above 12 × I1; t1 at 6 × I1 (Tmax) or 3 × I1 (Emax), as 1/I².
        assertNull(LvcbLogic.calculateAbbLongTimeTrip(100.0, 100.0, 3.0, false))
        // 300 A is 3 × I1. With t1 = 3 s at 6 × I1, the 1/I² rule gives 3 × (6/3)² = 12 s.
        assertEquals(12.0, LvcbLogic.calculateAbbLongTimeTrip(300.0, 100.0, 3.0, false)!!, 1e-9)
        assertEquals(3.0, LvcbLogic.calculateAbbLongTimeTrip(600.0, 100.0, 3.0, false)!!, 1e-9)
        // With the reference at 3 × I1, 300 A gets t1 itself.
        assertEquals(3.0, LvcbLogic.calculateAbbLongTimeTrip(300.0, 100.0, 3.0, true)!!, 1e-9)
        // 1201 A is just over 12 × I1 = 1200 A.
        assertNull(LvcbLogic.calculateAbbLongTimeTrip(1201.0, 100.0, 3.0, false))
        // S: from I2; I²t on stretches the delay below 10 × In (Emax) or 8 × In.
        assertNull(LvcbLogic.calculateAbbShortTimeTrip(499.0, 500.0, 0.1, false, 1000, true))
        assertEquals(0.1, LvcbLogic.calculateAbbShortTimeTrip(5000.0, 500.0, 0.1, false, 1000, true)!!, 1e-9)
        // With I²t on and the crossover at 10 × In = 10000 A, 5000 A takes 0.1 × (10000/5000)² =
        // 0.4 s.
        assertEquals(0.4, LvcbLogic.calculateAbbShortTimeTrip(5000.0, 500.0, 0.1, true, 1000, true)!!, 1e-9)
        // With the 8 × In crossover, 8000 A sits exactly on it and gets the plain 0.1 s.
        assertEquals(0.1, LvcbLogic.calculateAbbShortTimeTrip(8000.0, 500.0, 0.1, true, 1000, false)!!, 1e-9)
        // I: 20 ms from I3. G: from I4 up to 12 × In; I²t crossover at 10 × I4.
        assertNull(LvcbLogic.calculateAbbInstantaneousTrip(1999.0, 2000.0))
        // Pickup is inclusive: exactly I3 trips.
        assertEquals(0.020, LvcbLogic.calculateAbbInstantaneousTrip(2000.0, 2000.0)!!, 1e-9)
        // The crossover is at 10 × I4 = 2000 A, so 1000 A takes 0.2 × (2000/1000)² = 0.8 s.
        assertEquals(0.8, LvcbLogic.calculateAbbGroundFaultTrip(1000.0, 200.0, 0.2, true, 1000)!!, 1e-9)
        assertEquals(0.2, LvcbLogic.calculateAbbGroundFaultTrip(1000.0, 200.0, 0.2, false, 1000)!!, 1e-9)
        // Above 12 × In = 12000 A there is no ground-fault time.
        assertNull(LvcbLogic.calculateAbbGroundFaultTrip(12001.0, 200.0, 0.2, false, 1000))
    }

    @Test fun thermomagneticTripRules() {
        // 1.05 × Ir gives no thermal trip, while 1.2 × Ir gives 300 s and 2 × Ir gives 50 s.
        assertNull(LvcbLogic.calculateAbbThermalTrip(105.0, 100.0))
        assertEquals(300.0, LvcbLogic.calculateAbbThermalTrip(120.0, 100.0)!!, 1e-9)
        assertEquals(50.0, LvcbLogic.calculateAbbThermalTrip(200.0, 100.0)!!, 1e-9)
        // 6 × Ir gives no time from the thermal element.
        assertNull(LvcbLogic.calculateAbbThermalTrip(600.0, 100.0))
        assertNull(LvcbLogic.calculateAbbMagneticTrip(999.0, 1000.0))
        assertEquals(0.030, LvcbLogic.calculateAbbMagneticTrip(1000.0, 1000.0)!!, 1e-9)
        // The magnetic threshold is ten times the rating: 1600 A for 160 A.
        assertEquals(10 * 160, LvcbLogic.getAbbTmdI3(160))
    }

    @Test fun tripTimeFormat() {
        // 29.9 ms shows as 29 ms, not 30. The unit and the number of decimals change with size,
        // from ms through s to min and hr.
        assertEquals(
            listOf("No Trip", "29 ms", "0.50 s", "5.0 s", "24 s", "2.0 min", "2.0 hr"),
            listOf(null, 0.0299, 0.5, 5.0, 24.0, 120.0, 7200.0).map { LvcbLogic.formatTripTime(it) }
        )
        // 0.03 s counts as instantaneous; 0.1 s and null do not.
        assertEquals(listOf(true, false, false), listOf(0.03, 0.1, null).map { LvcbLogic.isInstantaneous(it) })
    }

    /**
     * In is 1000 A, and the four currents act as I1 = 1000, I2 = 2000, I3 = 4000 and I4 = 500 A,
     * as the multiples in the cases below bear out.
     */
    private fun win(tu: AbbTripUnit, fn: Char, i: Double, t: Double?, single: Boolean = false, frame: AbbFrame? = null,
                    tsd: Double = 0.1, i2tOn: Boolean = false) =
        LvcbLogic.tripWindow(tu, frame, 1000, fn, i, t, single, 1000.0, 2000.0, 4000.0, 500.0, tsd, 0.2, i2tOn, false)

    @Test fun longTimeWindows() {
        // Thermomagnetic: IEC 1.05 / 1.3 × Ir, no band above.
        assertEquals(TripWindow.None, win(AbbTripUnit.TMD, 'L', 1050.0, null))
        assertEquals(TripWindow.Band("1.05–1.3 ×Ir"), win(AbbTripUnit.TMD, 'L', 1200.0, 300.0))
        assertEquals(TripWindow.Na("bimetal — no band"), win(AbbTripUnit.TMD, 'L', 2000.0, 50.0))
        // Electronic: pick-up band, then ±10% up to 6 × In and ±20% beyond (Emax).
        assertEquals(TripWindow.None, win(AbbTripUnit.EKIP_DIP, 'L', 1040.0, 30.0))
        assertEquals(TripWindow.Band("1.05–1.2 ×I1"), win(AbbTripUnit.EKIP_DIP, 'L', 1100.0, 30.0))
        // 3000 A is 3 × In, so 10 s ± 10% gives 9–11 s. 7000 A is past 6 × In and takes ± 20%,
        // giving 8–12 s.
        assertWindow(w(9.0, 11.0), win(AbbTripUnit.EKIP_DIP, 'L', 3000.0, 10.0))
        assertWindow(w(8.0, 12.0), win(AbbTripUnit.EKIP_DIP, 'L', 7000.0, 10.0))
        // Without a time there is no window.
        assertEquals(TripWindow.None, win(AbbTripUnit.EKIP_DIP, 'L', 3000.0, null))
    }

    @Test fun shortTimeGroundAndInstantaneousWindows() {
        // S band ±7% around I2 (Emax); K-time ±10% capped at 40 ms; a delay under 0.1 s takes the degraded set.
        assertEquals(TripWindow.None, win(AbbTripUnit.PR122_P, 'S', 1850.0, null))
        assertEquals(TripWindow.Band("I2 ±7%"), win(AbbTripUnit.PR122_P, 'S', 2100.0, 0.1))
        // 10% of 0.8 s is 80 ms, capped at 40 ms, which gives 0.76–0.84 s.
        assertWindow(w(0.76, 0.84), win(AbbTripUnit.PR122_P, 'S', 3000.0, 0.8, tsd = 0.8))
        assertWindow(w(0.04, 0.06), win(AbbTripUnit.PR122_P, 'S', 3000.0, 0.05, tsd = 0.05))
        // With I²t on, the same 0.8 s widens to ± 15%.
        assertWindow(w(0.68, 0.92), win(AbbTripUnit.PR122_P, 'S', 3000.0, 0.8, tsd = 0.8, i2tOn = true))
        // PR222: the 10 ms floor; single-phase takes ±20%.
        assertWindow(w(0.04, 0.06), win(AbbTripUnit.PR222DS_P_LSIG, 'S', 3000.0, 0.05, tsd = 0.05))
        assertWindow(w(0.18, 0.22), win(AbbTripUnit.PR222DS_P_LSIG, 'S', 3000.0, 0.2, tsd = 0.2))
        // Single-phase doubles the 0.2 s window to ± 40 ms.
        assertWindow(w(0.16, 0.24), win(AbbTripUnit.PR222DS_P_LSIG, 'S', 3000.0, 0.2, single = true, tsd = 0.2))
        // G on PR221 has no data.
        assertEquals(TripWindow.None, win(AbbTripUnit.PR221DS_LSI, 'G', 3000.0, 0.2))
        // 520 A lies within 500 A ± 10%.
        assertEquals(TripWindow.Band("I4 ±10%"), win(AbbTripUnit.PR222DS_P_LSIG, 'G', 520.0, 0.2))
        // I: band, then the maximum time where known, else instantaneous; PR221 on T2 is ±20%.
        assertEquals(TripWindow.Band("I3 ±10%"), win(AbbTripUnit.PR122_P, 'I', 4300.0, 0.02))
        assertEquals(TripWindow.Max(0.03), win(AbbTripUnit.PR122_P, 'I', 5000.0, 0.02))
        assertEquals(TripWindow.Inst, win(AbbTripUnit.PR221DS_LSI, 'I', 5000.0, 0.02))
        // On this frame the ± 20% band reaches 4800 A, so 4700 A is still inside it.
        assertEquals(TripWindow.Band("I3 ±20%"), win(AbbTripUnit.PR221DS_LSI, 'I', 4700.0, 0.02, frame = AbbFrame.TMAX_T2))
        // Single-phase gives this unit a 40 ms maximum, where three-phase was instantaneous.
        assertEquals(TripWindow.Max(0.04), win(AbbTripUnit.PR221DS_LSI, 'I', 5000.0, 0.02, single = true))
    }

    @Test fun windowFormat() {
        // None formats as an empty string.
        assertEquals("", LvcbLogic.formatWindow(TripWindow.None))
        assertEquals("≤ 30 ms", LvcbLogic.formatWindow(TripWindow.Max(0.03)))
        assertEquals("inst.", LvcbLogic.formatWindow(TripWindow.Inst))
        // Under a second the window is shown in whole ms. 2.70 s takes two decimals, 21.6 s takes
        // one, and 270–330 s is shown in minutes.
        assertEquals("90–110 ms", LvcbLogic.formatWindow(w(0.09, 0.11)))
        assertEquals("2.70–3.30 s", LvcbLogic.formatWindow(w(2.7, 3.3)))
        assertEquals("21.6–26.4 s", LvcbLogic.formatWindow(w(21.6, 26.4)))
        assertEquals("4.5–5.5 min", LvcbLogic.formatWindow(w(270.0, 330.0)))
    }
}
