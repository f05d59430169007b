/*
 * Turns an OCR's settings into the checker output voltage, primary-current band, trip-time band
 * and operator instructions for each test function. calculateTest picks the builder for the
 * requested TestFunction. Each builder reads OcrSettings and scales 0.15 V per unit by the setting
 * multipliers for that function and OcrType. It then widens the result by a per-type tolerance and
 * converts the voltages back to primary amps with voltageToPrimaryCurrent. The object keeps no
 * mutable state, so results depend only on the arguments and not on the order of calls.
 */
package com.qualemex.relayapp.ui.lvcb

import kotlin.math.roundToInt

/**
 * Calculator for OCR Checker test values.
 */
object OcrCheckerCalculator {

    // Voltage scale: 0.15V per 1 primary rating current unit
    private const val VOLTAGE_FACTOR = 0.15

    /**
     * Calculate test values for a given test function.
     */
    fun calculateTest(
        function: TestFunction,
        settings: OcrSettings
    ): TestResult {
        // The when is an expression over every TestFunction constant with no else branch. Adding a
        // constant to the enum therefore stops compilation until a matching branch is added here,
        // so no function can silently fall through.
        return when (function) {
            TestFunction.LT_PICKUP -> calculateLtPickup(settings)
            TestFunction.LT_TIME -> calculateLtTime(settings)
            TestFunction.ST_CURRENT -> calculateStCurrent(settings)
            TestFunction.ST_TIME -> calculateStTime(settings)
            TestFunction.INST_CURRENT -> calculateInstCurrent(settings)
            TestFunction.GF_CURRENT -> calculateGfCurrent(settings)
            TestFunction.GF_TIME -> calculateGfTime(settings)
            TestFunction.NP_PICKUP -> calculateNpPickup(settings)
            TestFunction.NP_TIME -> calculateNpTime(settings)
            TestFunction.PTA_PICKUP -> calculatePtaPickup(settings)
            TestFunction.PTA_TIME -> calculatePtaTime(settings)
            TestFunction.MCR_CURRENT -> calculateMcrCurrent(settings)
        }
    }

    /**
     * LT P.U (Long Time Pickup)
     * Formula: Output = A / 1 × Ir = A × Ir (where A = current_scale × 0.15V)
     */
    private fun calculateLtPickup(settings: OcrSettings): TestResult {
        // Every figure below scales with ltCurrentScale, so a zero scale gives 0 V bounds, 0 A
        // primaries and always triggers the IR setup warning further down.
        val ltScale = settings.ltCurrentScale

        // Formula differs by OCR type
        val (outputLow, outputHigh) = when (settings.ocrType) {
            // AGR_L and AGR_R multiply ltScale by itself. With ltScale 2 the base is 0.15 × 2 × 2
            // = 0.6 V, and the 1.05–1.2 band gives 0.63 V to 0.72 V, a window that sits entirely
            // above the base.
            OcrType.AGR_L, OcrType.AGR_R -> {
                val base = VOLTAGE_FACTOR * ltScale * ltScale
                Pair(base * 1.05, base * 1.2)
            }
            // AGR_S scales by ratedCurrent / ctRatedPrimary instead of a second ltScale, with a
            // band centred on the base. With ratedCurrent 800, ctRatedPrimary 1000 and ltScale 1,
            // the base is 0.8 × 0.15 × 1 = 0.12 V and the bounds are 0.114 V to 0.126 V.
            OcrType.AGR_S -> {
                // This is Double division, so a zero ctRatedPrimary yields Infinity or NaN instead
                // of throwing, and that value then flows into every bound and step string.
                val base = (settings.ratedCurrent / settings.ctRatedPrimary) * VOLTAGE_FACTOR * ltScale
                Pair(base * 0.95, base * 1.05)
            }
        }

        // Unlike the other pickup builders, the midpoint is the mean of the two bounds, not the
        // base. For the L/R example above it is (0.63 + 0.72) / 2 = 0.675 V, not 0.6 V, because
        // the L/R band is asymmetric around the base.
        val midpoint = (outputLow + outputHigh) / 2

        // With ctRatedPrimary 1000, 0.63 V converts to 0.63 × 1000 / 0.15 = 4200 A and 0.72 V to
        // 4800 A.
        val primaryLow = voltageToPrimaryCurrent(outputLow, settings.ctRatedPrimary)
        val primaryHigh = voltageToPrimaryCurrent(outputHigh, settings.ctRatedPrimary)

        // A pickup test is judged on voltage alone, so no time bounds are passed. Only the voltage
        // and primary bands are filled.
        return TestResult(
            function = TestFunction.LT_PICKUP,
            expectedOutputLow = outputLow,
            expectedOutputHigh = outputHigh,
            expectedOutputMidpoint = midpoint,
            expectedPrimaryLow = primaryLow,
            expectedPrimaryHigh = primaryHigh,
            testStepsEn = listOf(
                "1. Select LT P.U on FUNCTION switch",
                "2. Select test phase (R, S, or T) on PHASE switch",
                "3. Press OUTPUT to turn ON output",
                "4. Use UP switch to increase voltage until LT LED blinks on OCR",
                "5. Use DOWN switch to decrease voltage until LT LED turns OFF",
                "6. Slowly repeat to find exact pickup point",
                "7. Record the voltage when LT LED just starts blinking",
                "8. Press OUTPUT to turn OFF when complete"
            ),
            setupRequirements = buildList {
                // Because this entry is added before the fixed ones, it leads the list when
                // present. ltScale 1.5 adds it, 1.6 does not, and the Double is interpolated as it
                // stands, for example "1.5".
                if (ltScale <= 1.5) {
                    add("Change IR setting to 2 or more (currently $ltScale)")
                }
                add("Set COLD/HOT switch to COLD")
                add("Set GF Ig to NON if ground fault trip is available")
            },
            notes = listOf(
                "Pickup is when LT LED starts blinking at ~0.8 second intervals",
                "The pickup threshold indicates the start of the thermal memory"
            )
        )
    }

    /**
     * LT T (Long Time Delay)
     * Formula: L-Type: A × 6 × Ir, R-Type: A × 3 × Ir, S-Type: A × 1.2 × In/Ict
     */
    private fun calculateLtTime(settings: OcrSettings): TestResult {
        // The output uses the same ltScale² product as the L/R pickup, multiplied by a per-type
        // factor so the timing test runs well above pickup.
        val ltScale = settings.ltCurrentScale
        // Only AGR_R gets the wider ±20% time window. AGR_L and AGR_S share ±15%, and the same
        // multiplier feeds both the time band and the percentage shown in the notes.
        val toleranceMultiplier = when (settings.ocrType) {
            OcrType.AGR_L -> 0.15
            OcrType.AGR_R -> 0.20
            OcrType.AGR_S -> 0.15
        }

        // With ltScale 2, AGR_L gives 0.15 × 4 × 6 = 3.6 V and AGR_R gives 0.15 × 4 × 3 = 1.8 V.
        // AGR_S with ratedCurrent 800, ctRatedPrimary 1000 and ltScale 1 gives 0.8 × 0.15 × 1.2 =
        // 0.144 V.
        val output = when (settings.ocrType) {
            OcrType.AGR_L -> VOLTAGE_FACTOR * ltScale * ltScale * 6
            OcrType.AGR_R -> VOLTAGE_FACTOR * ltScale * ltScale * 3
            OcrType.AGR_S -> (settings.ratedCurrent / settings.ctRatedPrimary) * VOLTAGE_FACTOR * ltScale * 1.2
        }

        // The time band is centred on ltTimeScale. A setting of 20 s gives 17 s to 23 s for ±15%
        // and 16 s to 24 s for ±20%.
        val expectedTimeMidpoint = settings.ltTimeScale
        val expectedTimeLow = expectedTimeMidpoint * (1 - toleranceMultiplier)
        val expectedTimeHigh = expectedTimeMidpoint * (1 + toleranceMultiplier)

        // A single voltage maps to a single primary current, so the primary low and high fields
        // receive the same value.
        val primary = voltageToPrimaryCurrent(output, settings.ctRatedPrimary)

        // For time tests one fixed voltage is applied, so low, high and midpoint are all the same
        // output. String.format uses the default locale, so the decimal separator in the step text
        // follows the device. The %.4f and %.2f patterns only round the display; the numeric
        // fields keep full precision.
        return TestResult(
            function = TestFunction.LT_TIME,
            expectedOutputLow = output,
            expectedOutputHigh = output,
            expectedOutputMidpoint = output,
            expectedPrimaryLow = primary,
            expectedPrimaryHigh = primary,
            expectedTimeLow = expectedTimeLow,
            expectedTimeHigh = expectedTimeHigh,
            testStepsEn = listOf(
                "1. Select LT T on FUNCTION switch",
                "2. Select test phase (R, S, or T) on PHASE switch",
                "3. Set output voltage to ${String.format("%.4f", output)}V using UP/DOWN",
                "4. Turn ON breaker if testing breaker operation",
                "5. Press OUTPUT to turn ON - timer starts automatically",
                "6. Wait for trip - LT LED illuminates and time displays",
                "7. Verify time is between ${String.format("%.2f", expectedTimeLow)}s and ${String.format("%.2f", expectedTimeHigh)}s",
                "8. Press RESET on OCR, then any switch on checker to clear"
            ),
            setupRequirements = buildList {
                // The check looks at ltScale alone and does not consider ocrType. A scale of 6
                // adds the entry and 8 does not.
                if (ltScale <= 6) {
                    add("Change IR setting to 8 or more for L-type")
                }
                add("Set COLD/HOT switch to COLD")
                add("Set GF Ig to NON if ground fault trip is available")
            },
            notes = listOf(
                "Trip time tolerance: ±${(toleranceMultiplier * 100).roundToInt()}%",
                "Expected trip time: ${settings.ltTimeScale}s (tR setting)",
                "OCR checker automatically stops timing on trip signal"
            )
        )
    }

    /**
     * ST P.U (Short Time Pickup)
     * Formula: L/R-Type: A × (Isd × Ir), S-Type: A × (Isd × In/Ict)
     */
    private fun calculateStCurrent(settings: OcrSettings): TestResult {
        // The destructured Triple bundles the base voltage with its band: ±15% for L/R, built on
        // ltCurrentScale × stCurrentScale, and ±10% for S, built on ratedCurrent / ctRatedPrimary
        // × stCurrentScale.
        val (baseCalculation, lowMultiplier, highMultiplier) = when (settings.ocrType) {
            OcrType.AGR_L, OcrType.AGR_R -> {
                // With ltCurrentScale 1 and stCurrentScale 4, the output is 0.15 × 1 × 4 = 0.6 V,
                // giving a band of 0.51 V to 0.69 V.
                val output = VOLTAGE_FACTOR * settings.ltCurrentScale * settings.stCurrentScale
                Triple(output, 0.85, 1.15)
            }
            OcrType.AGR_S -> {
                // With ratedCurrent 800, ctRatedPrimary 1000 and stCurrentScale 4, the output is
                // 0.8 × 0.15 × 4 = 0.48 V, giving a band of 0.432 V to 0.528 V.
                val output = (settings.ratedCurrent / settings.ctRatedPrimary) * VOLTAGE_FACTOR * settings.stCurrentScale
                Triple(output, 0.90, 1.10)
            }
        }

        // The bounds are symmetric multipliers of the base, so the base passed as midpoint also
        // equals the mean of low and high.
        val outputLow = baseCalculation * lowMultiplier
        val outputHigh = baseCalculation * highMultiplier

        val primaryLow = voltageToPrimaryCurrent(outputLow, settings.ctRatedPrimary)
        val primaryHigh = voltageToPrimaryCurrent(outputHigh, settings.ctRatedPrimary)

        // The step text embeds the base voltage and both bounds, each rounded to four places, so
        // the operator sees the same band the fields carry.
        return TestResult(
            function = TestFunction.ST_CURRENT,
            expectedOutputLow = outputLow,
            expectedOutputHigh = outputHigh,
            expectedOutputMidpoint = baseCalculation,
            expectedPrimaryLow = primaryLow,
            expectedPrimaryHigh = primaryHigh,
            testStepsEn = listOf(
                "1. Select ST P.U on FUNCTION switch",
                "2. Select test phase (R, S, or T) on PHASE switch",
                "3. Set voltage near ${String.format("%.4f", baseCalculation)}V",
                "4. Press OUTPUT to turn ON",
                "5. If trip occurs, record voltage as TRIP value",
                "6. Press RESET on OCR, then any switch on checker",
                "7. Repeat with different voltages to find min trip point",
                "8. Verify trip occurs within ${String.format("%.4f", outputLow)}V - ${String.format("%.4f", outputHigh)}V"
            ),
            setupRequirements = listOf(
                "Set IR to NON",
                "Set Ii (INST) to NON",
                "Set GF Ig to NON if available",
                "Set I²t tsd switch to OFF"
            ),
            notes = listOf(
                "Test uses pulse-like intermittent output (1.0±0.1s ON, 50±5ms OFF)",
                "Find minimum tripping voltage by testing around the expected range",
                "Maximum non-trip should be just below minimum trip"
            )
        )
    }

    /**
     * ST T (Short Time Delay)
     * Formula: L/R-Type: A × Ir × Isd × 1.2, S-Type: A × In/Ict × Isd × 1.2
     */
    private fun calculateStTime(settings: OcrSettings): TestResult {
        // The base is the same short-time pickup voltage that calculateStCurrent computes before
        // its tolerance band is applied.
        val baseOutput = when (settings.ocrType) {
            OcrType.AGR_L, OcrType.AGR_R -> {
                VOLTAGE_FACTOR * settings.ltCurrentScale * settings.stCurrentScale
            }
            OcrType.AGR_S -> {
                (settings.ratedCurrent / settings.ctRatedPrimary) * VOLTAGE_FACTOR * settings.stCurrentScale
            }
        }

        // With the 0.6 V pickup example, the test voltage becomes 0.72 V.
        val output = baseOutput * 1.2  // Test at 120% of pickup for time measurement

        // With ctRatedPrimary 1000, the 0.72 V output corresponds to 4800 A.
        val primary = voltageToPrimaryCurrent(output, settings.ctRatedPrimary)

        // Tolerance is typically ±15% for ST
        val timeTolerance = 0.15
        // The time window is fixed at ±15% for every OcrType. A stTimeScale of 0.4 s gives 0.34 s
        // to 0.46 s.
        val expectedTimeLow = settings.stTimeScale * (1 - timeTolerance)
        val expectedTimeHigh = settings.stTimeScale * (1 + timeTolerance)

        return TestResult(
            function = TestFunction.ST_TIME,
            expectedOutputLow = output,
            expectedOutputHigh = output,
            expectedOutputMidpoint = output,
            expectedPrimaryLow = primary,
            expectedPrimaryHigh = primary,
            expectedTimeLow = expectedTimeLow,
            expectedTimeHigh = expectedTimeHigh,
            testStepsEn = listOf(
                "1. Select ST T on FUNCTION switch",
                "2. Select test phase (R, S, or T) on PHASE switch",
                "3. Set output voltage to ${String.format("%.4f", output)}V",
                "4. Turn ON breaker if testing breaker operation",
                "5. Press OUTPUT to turn ON - timer starts",
                "6. Wait for ST trip - ST LED illuminates",
                "7. Verify time matches tsd setting (${settings.stTimeScale}s)",
                "8. Press RESET on OCR to clear"
            ),
            setupRequirements = listOf(
                "Set IR to NON",
                "Set Ii (INST) to NON",
                "Set GF Ig to NON if available",
                "Set I²t tsd switch to OFF"
            ),
            notes = listOf(
                "Expected trip time should match tsd setting",
                "Uses pulse-like output waveform"
            )
        )
    }

    /**
     * INST (Instantaneous)
     * Formula: L/R-Type: A × Ir × Ii, S-Type: A × In/Ict × Ii
     */
    private fun calculateInstCurrent(settings: OcrSettings): TestResult {
        // This is the same base formula as the short-time pickup, with instCurrentScale replacing
        // stCurrentScale. calculateMcrCurrent repeats it unchanged.
        val baseOutput = when (settings.ocrType) {
            OcrType.AGR_L, OcrType.AGR_R -> {
                VOLTAGE_FACTOR * settings.ltCurrentScale * settings.instCurrentScale
            }
            OcrType.AGR_S -> {
                (settings.ratedCurrent / settings.ctRatedPrimary) * VOLTAGE_FACTOR * settings.instCurrentScale
            }
        }

        // Tolerance is typically ±20%
        val outputLow = baseOutput * 0.8
        // With ltCurrentScale 1 and instCurrentScale 10, the base is 1.5 V, giving a band of 1.2 V
        // to 1.8 V.
        val outputHigh = baseOutput * 1.2

        // With ctRatedPrimary 1000, the bounds convert to 8000 A and 12000 A.
        val primaryLow = voltageToPrimaryCurrent(outputLow, settings.ctRatedPrimary)
        val primaryHigh = voltageToPrimaryCurrent(outputHigh, settings.ctRatedPrimary)

        // No time bounds are passed. INST is judged only on whether the trip falls inside the
        // voltage band.
        return TestResult(
            function = TestFunction.INST_CURRENT,
            expectedOutputLow = outputLow,
            expectedOutputHigh = outputHigh,
            expectedOutputMidpoint = baseOutput,
            expectedPrimaryLow = primaryLow,
            expectedPrimaryHigh = primaryHigh,
            testStepsEn = listOf(
                "1. Select INST on FUNCTION switch",
                "2. Select test phase (R, S, or T) on PHASE switch",
                "3. Set voltage near ${String.format("%.4f", baseOutput)}V",
                "4. Turn ON breaker if testing breaker operation",
                "5. Press OUTPUT to turn ON",
                "6. If INST/MCR LED illuminates, trip occurred",
                "7. Press RESET on OCR, then any switch on checker",
                "8. Repeat to find minimum trip voltage",
                "9. Verify within ${String.format("%.4f", outputLow)}V - ${String.format("%.4f", outputHigh)}V"
            ),
            setupRequirements = listOf(
                "Set GF Ig to NON if available",
                "Set INST/MCR switch to INST"
            ),
            notes = listOf(
                "Instantaneous uses pulse output: 25±5ms ON, 60±5ms OFF",
                "Trip should be very fast (typically <50ms)",
                "Tolerance is ±20% of setting"
            )
        )
    }

    /**
     * GF P.U (Ground Fault Pickup)
     * Formula: A × Ig (can apply to R, S, T, or N phase)
     */
    private fun calculateGfCurrent(settings: OcrSettings): TestResult {
        // Ground fault ignores ocrType and the rated/CT ratio, so the voltage depends only on
        // gfCurrentScale.
        val baseOutput = VOLTAGE_FACTOR * settings.gfCurrentScale

        // Tolerance is typically ±20%
        val outputLow = baseOutput * 0.8
        // With gfCurrentScale 2, the base is 0.3 V, giving a band of 0.24 V to 0.36 V.
        val outputHigh = baseOutput * 1.2

        // Although ctRatedPrimary does not enter the voltage, it still scales the primary
        // conversion. With 1000, the band is 1600 A to 2400 A.
        val primaryLow = voltageToPrimaryCurrent(outputLow, settings.ctRatedPrimary)
        val primaryHigh = voltageToPrimaryCurrent(outputHigh, settings.ctRatedPrimary)

        return TestResult(
            function = TestFunction.GF_CURRENT,
            expectedOutputLow = outputLow,
            expectedOutputHigh = outputHigh,
            expectedOutputMidpoint = baseOutput,
            expectedPrimaryLow = primaryLow,
            expectedPrimaryHigh = primaryHigh,
            testStepsEn = listOf(
                "1. Select GF P.U on FUNCTION switch",
                "2. Select test phase (R, S, T, or N) on PHASE switch",
                "3. Set voltage near ${String.format("%.4f", baseOutput)}V",
                "4. Turn ON breaker if testing breaker operation",
                "5. Press OUTPUT to turn ON",
                "6. If GF LED illuminates, trip occurred",
                "7. Press RESET on OCR, then any switch on checker",
                "8. Repeat to find minimum trip voltage"
            ),
            setupRequirements = listOf(
                "Set IR to NON and I²t tg switch to OFF",
                "If Isd setting ≤3, change to 4 or more",
                "If Ig setting = 2, change to 4 or more"
            ),
            notes = listOf(
                "Can test on R, S, T, or N phase",
                "If testing N-phase with NP protection, NP may trip first",
                "Tolerance is ±20% of Ig setting"
            )
        )
    }

    /**
     * GF T (Ground Fault Time)
     * Formula: A × Ig × 1.2
     */
    private fun calculateGfTime(settings: OcrSettings): TestResult {
        // The timing voltage is fixed at 120% of the GF pickup base. With gfCurrentScale 2 it is
        // 0.36 V.
        val baseOutput = VOLTAGE_FACTOR * settings.gfCurrentScale * 1.2

        val primary = voltageToPrimaryCurrent(baseOutput, settings.ctRatedPrimary)

        // Tolerance is typically ±15%
        val timeTolerance = 0.15
        // A gfTimeScale of 0.5 s gives 0.425 s to 0.575 s, the same ±15% for every OcrType.
        val expectedTimeLow = settings.gfTimeScale * (1 - timeTolerance)
        val expectedTimeHigh = settings.gfTimeScale * (1 + timeTolerance)

        return TestResult(
            function = TestFunction.GF_TIME,
            expectedOutputLow = baseOutput,
            expectedOutputHigh = baseOutput,
            expectedOutputMidpoint = baseOutput,
            expectedPrimaryLow = primary,
            expectedPrimaryHigh = primary,
            expectedTimeLow = expectedTimeLow,
            expectedTimeHigh = expectedTimeHigh,
            testStepsEn = listOf(
                "1. Select GF T on FUNCTION switch",
                "2. Select test phase (R, S, T, or N) on PHASE switch",
                "3. Set output voltage to ${String.format("%.4f", baseOutput)}V",
                "4. Turn ON breaker if testing breaker operation",
                "5. Press OUTPUT to turn ON - timer starts",
                "6. Wait for GF trip - GF LED illuminates",
                "7. Verify time matches tg setting (${settings.gfTimeScale}s)",
                "8. Press RESET on OCR to clear"
            ),
            setupRequirements = listOf(
                "Set IR to NON and I²t tg switch to OFF",
                "If Isd ≤3, change to 4 or more",
                "If Ig = 2, change to 4 or more"
            ),
            notes = listOf(
                "Expected trip time should match tg setting ±15%",
                "If testing N-phase, NP protection may activate first"
            )
        )
    }

    /**
     * NP P.U (N-phase protection pickup)
     * Formula: A × IN/Ict (only on N-phase)
     * NP uses LT P.U function on OCR
     */
    private fun calculateNpPickup(settings: OcrSettings): TestResult {
        // The NP base uses npRatedCurrent in place of ratedCurrent and no setting scale. With
        // npRatedCurrent 500 and ctRatedPrimary 1000, it is 0.5 × 0.15 = 0.075 V.
        val baseOutput = (settings.npRatedCurrent / settings.ctRatedPrimary) * VOLTAGE_FACTOR

        // The L/R band sits above the base, matching the LT pickup band. The S band is symmetric
        // at ±7.5%.
        val (lowMultiplier, highMultiplier) = when (settings.ocrType) {
            OcrType.AGR_L, OcrType.AGR_R -> Pair(1.05, 1.2)
            OcrType.AGR_S -> Pair(0.925, 1.075)
        }

        // With the 0.075 V base, L/R gives 0.07875 V to 0.09 V and S gives 0.069375 V to 0.080625
        // V.
        val outputLow = baseOutput * lowMultiplier
        val outputHigh = baseOutput * highMultiplier

        val primaryLow = voltageToPrimaryCurrent(outputLow, settings.ctRatedPrimary)
        val primaryHigh = voltageToPrimaryCurrent(outputHigh, settings.ctRatedPrimary)

        // The midpoint is the base even though the L/R band does not contain it, unlike
        // calculateLtPickup, which takes the mean of its bounds.
        return TestResult(
            function = TestFunction.NP_PICKUP,
            expectedOutputLow = outputLow,
            expectedOutputHigh = outputHigh,
            expectedOutputMidpoint = baseOutput,
            expectedPrimaryLow = primaryLow,
            expectedPrimaryHigh = primaryHigh,
            testStepsEn = listOf(
                "1. Select LT P.U on FUNCTION switch (used for NP test)",
                "2. Select N-phase on PHASE switch",
                "3. Press OUTPUT to turn ON",
                "4. Use UP switch until LT LED blinks",
                "5. Use DOWN to find exact pickup point",
                "6. Record pickup voltage",
                "7. Press OUTPUT to turn OFF"
            ),
            setupRequirements = listOf(
                "Set GF Ig to NON if available",
                "Set COLD/HOT switch to COLD"
            ),
            notes = listOf(
                "N-phase protection uses LT P.U function for pickup test",
                "Only test on N-phase",
                "IN is the N-phase protection rated current"
            )
        )
    }

    /**
     * NP T (N-phase protection time)
     * Formula: L-Type: A × IN/Ict × 6, R-Type: A × IN/Ict × 3, S-Type: A × IN/Ict × 1.2
     * Tolerance: L: ±15%, R: ±20%, S: ±15%
     */
    private fun calculateNpTime(settings: OcrSettings): TestResult {
        // Each type pairs a multiplier with a tolerance, mirroring calculateLtTime. With
        // npRatedCurrent 500 and ctRatedPrimary 1000, the outputs are 0.45 V for L, 0.225 V for R
        // and 0.09 V for S.
        val (output, toleranceMultiplier) = when (settings.ocrType) {
            OcrType.AGR_L -> {
                val out = (settings.npRatedCurrent / settings.ctRatedPrimary) * VOLTAGE_FACTOR * 6
                Pair(out, 0.15)
            }
            OcrType.AGR_R -> {
                val out = (settings.npRatedCurrent / settings.ctRatedPrimary) * VOLTAGE_FACTOR * 3
                Pair(out, 0.20)
            }
            OcrType.AGR_S -> {
                val out = (settings.npRatedCurrent / settings.ctRatedPrimary) * VOLTAGE_FACTOR * 1.2
                Pair(out, 0.15)
            }
        }

        // NP time has no time setting of its own here and reuses ltTimeScale, so changing the LT
        // delay shifts this band as well.
        val expectedTimeMidpoint = settings.ltTimeScale
        val expectedTimeLow = expectedTimeMidpoint * (1 - toleranceMultiplier)
        val expectedTimeHigh = expectedTimeMidpoint * (1 + toleranceMultiplier)

        // With ctRatedPrimary 1000, the 0.45 V L-type output converts to 3000 A.
        val primary = voltageToPrimaryCurrent(output, settings.ctRatedPrimary)

        return TestResult(
            function = TestFunction.NP_TIME,
            expectedOutputLow = output,
            expectedOutputHigh = output,
            expectedOutputMidpoint = output,
            expectedPrimaryLow = primary,
            expectedPrimaryHigh = primary,
            expectedTimeLow = expectedTimeLow,
            expectedTimeHigh = expectedTimeHigh,
            testStepsEn = listOf(
                "1. Select LT T on FUNCTION switch (used for NP time test)",
                "2. Select N-phase on PHASE switch",
                "3. Set output voltage to ${String.format("%.4f", output)}V",
                "4. Press OUTPUT to turn ON - timer starts",
                "5. Wait for trip - LT LED illuminates",
                "6. Verify time is within ${String.format("%.2f", expectedTimeLow)}s - ${String.format("%.2f", expectedTimeHigh)}s",
                "7. Press RESET on OCR to clear"
            ),
            setupRequirements = listOf(
                "Set GF Ig to NON if available",
                "Set COLD/HOT switch to COLD"
            ),
            notes = listOf(
                "NP time uses same tR setting as Long Time delay",
                "Tolerance: ±${(toleranceMultiplier * 100).roundToInt()}%"
            )
        )
    }

    /**
     * PTA P.U (PTA alarm pickup)
     * Formula: L/R-Type: A × (PTA × Ir), S-Type: A × (PTA × In/Ict)
     * PTA uses LT P.U function on OCR
     */
    private fun calculatePtaPickup(settings: OcrSettings): TestResult {
        // The base is the LT base scaled by ptaCurrentScale. With ltCurrentScale 1 and
        // ptaCurrentScale 0.8, L/R gives 0.12 V.
        val baseOutput = when (settings.ocrType) {
            OcrType.AGR_L, OcrType.AGR_R -> {
                VOLTAGE_FACTOR * settings.ltCurrentScale * settings.ptaCurrentScale
            }
            OcrType.AGR_S -> {
                (settings.ratedCurrent / settings.ctRatedPrimary) * VOLTAGE_FACTOR * settings.ptaCurrentScale
            }
        }

        // The L/R band runs from −2.5% to +7.5%. The S band is a symmetric ±5%.
        val (lowMultiplier, highMultiplier) = when (settings.ocrType) {
            OcrType.AGR_L, OcrType.AGR_R -> Pair(0.975, 1.075)
            OcrType.AGR_S -> Pair(0.95, 1.05)
        }

        // For the 0.12 V L/R base, the bounds are 0.117 V to 0.129 V.
        val outputLow = baseOutput * lowMultiplier
        val outputHigh = baseOutput * highMultiplier

        val primaryLow = voltageToPrimaryCurrent(outputLow, settings.ctRatedPrimary)
        val primaryHigh = voltageToPrimaryCurrent(outputHigh, settings.ctRatedPrimary)

        // The setup list is fixed and carries no conditional entries, unlike calculateLtPickup's
        // buildList.
        return TestResult(
            function = TestFunction.PTA_PICKUP,
            expectedOutputLow = outputLow,
            expectedOutputHigh = outputHigh,
            expectedOutputMidpoint = baseOutput,
            expectedPrimaryLow = primaryLow,
            expectedPrimaryHigh = primaryHigh,
            testStepsEn = listOf(
                "1. Select LT P.U on FUNCTION switch (used for PTA test)",
                "2. Select test phase (R, S, or T) on PHASE switch",
                "3. Press OUTPUT to turn ON",
                "4. Use UP switch until PTA LED blinks on OCR (~0.8s intervals)",
                "5. Use DOWN to find exact pickup point",
                "6. Record pickup voltage",
                "7. Press OUTPUT to turn OFF"
            ),
            setupRequirements = listOf(
                "Set IR to NON",
                "Set GF Ig to NON if available",
                "If Isd ≤1.5, change to 2 or more"
            ),
            notes = listOf(
                "PTA uses LT P.U function for pickup test",
                "PTA LED blinks at ~0.8 second intervals at pickup"
            )
        )
    }

    /**
     * PTA T (PTA alarm time)
     * PTA is an ALARM output, not a trip output.
     * OCR checker continues output after the PTA alarm.
     */
    private fun calculatePtaTime(settings: OcrSettings): TestResult {
        // AGR_L and AGR_R compute the same voltage and differ only in tolerance. With
        // ltCurrentScale 1 and ptaCurrentScale 0.8, both give 0.15 × 0.8 × 1.2 = 0.144 V.
        val (baseOutput, toleranceMultiplier) = when (settings.ocrType) {
            OcrType.AGR_L -> {
                val out = VOLTAGE_FACTOR * settings.ltCurrentScale * settings.ptaCurrentScale * 1.2
                Pair(out, 0.15)
            }
            OcrType.AGR_R -> {
                val out = VOLTAGE_FACTOR * settings.ltCurrentScale * settings.ptaCurrentScale * 1.2
                Pair(out, 0.20)
            }
            OcrType.AGR_S -> {
                val out = (settings.ratedCurrent / settings.ctRatedPrimary) * VOLTAGE_FACTOR * settings.ptaCurrentScale * 1.2
                Pair(out, 0.15)
            }
        }

        // A ptaTimeScale of 40 s gives 34 s to 46 s at ±15% and 32 s to 48 s at ±20%.
        val expectedTimeMidpoint = settings.ptaTimeScale
        val expectedTimeLow = expectedTimeMidpoint * (1 - toleranceMultiplier)
        val expectedTimeHigh = expectedTimeMidpoint * (1 + toleranceMultiplier)

        // With ctRatedPrimary 1000, 0.144 V converts to 960 A.
        val primary = voltageToPrimaryCurrent(baseOutput, settings.ctRatedPrimary)

        // The last step turns OUTPUT off manually, because the alarm does not end the checker
        // output.
        return TestResult(
            function = TestFunction.PTA_TIME,
            expectedOutputLow = baseOutput,
            expectedOutputHigh = baseOutput,
            expectedOutputMidpoint = baseOutput,
            expectedPrimaryLow = primary,
            expectedPrimaryHigh = primary,
            expectedTimeLow = expectedTimeLow,
            expectedTimeHigh = expectedTimeHigh,
            testStepsEn = listOf(
                "1. Select LT T on FUNCTION switch (used for PTA time test)",
                "2. Select test phase (R, S, or T) on PHASE switch",
                "3. Set output voltage to ${String.format("%.4f", baseOutput)}V",
                "4. Press OUTPUT to turn ON - timer starts",
                "5. Wait for PTA LED to illuminate (alarm output)",
                "6. OCR checker continues after alarm, displays time",
                "7. Verify time is within ${String.format("%.2f", expectedTimeLow)}s - ${String.format("%.2f", expectedTimeHigh)}s",
                "8. Press OUTPUT to turn OFF"
            ),
            setupRequirements = listOf(
                "Set IR to NON",
                "Set GF Ig to NON if available",
                "If Isd ≤1.5, change to 2 or more"
            ),
            notes = listOf(
                "PTA is alarm only - does not trip breaker",
                "OCR checker continues output after alarm",
                "Tolerance: ±${(toleranceMultiplier * 100).roundToInt()}%"
            )
        )
    }

    /**
     * MCR (making current trip)
     * This is a test to verify MCR function - breaker should NOT trip when already closed.
     * Similar to INST setting but test verifies no tripping occurs.
     */
    private fun calculateMcrCurrent(settings: OcrSettings): TestResult {
        // MCR uses the INST current setting for threshold
        val baseOutput = when (settings.ocrType) {
            // MCR reuses the INST voltage and ±20% band exactly, so any change to the INST formula
            // has to be repeated here to keep the two tests consistent.
            OcrType.AGR_L, OcrType.AGR_R -> {
                VOLTAGE_FACTOR * settings.ltCurrentScale * settings.instCurrentScale
            }
            OcrType.AGR_S -> {
                (settings.ratedCurrent / settings.ctRatedPrimary) * VOLTAGE_FACTOR * settings.instCurrentScale
            }
        }

        // Tolerance is typically ±20%
        val outputLow = baseOutput * 0.8
        // With the 1.5 V INST example, the band is again 1.2 V to 1.8 V.
        val outputHigh = baseOutput * 1.2

        val primaryLow = voltageToPrimaryCurrent(outputLow, settings.ctRatedPrimary)
        val primaryHigh = voltageToPrimaryCurrent(outputHigh, settings.ctRatedPrimary)

        // The steps depend on order: the trip threshold is found with the breaker off, then
        // voltage above it is applied with the breaker on to confirm that no trip occurs.
        return TestResult(
            function = TestFunction.MCR_CURRENT,
            expectedOutputLow = outputLow,
            expectedOutputHigh = outputHigh,
            expectedOutputMidpoint = baseOutput,
            expectedPrimaryLow = primaryLow,
            expectedPrimaryHigh = primaryHigh,
            testStepsEn = listOf(
                "1. Turn OFF the breaker first",
                "2. Select INST on FUNCTION switch",
                "3. Select test phase (R, S, or T) on PHASE switch",
                "4. Find trip current using INST procedure (steps in INST test)",
                "5. Turn ON the breaker",
                "6. Set voltage ABOVE the trip current found",
                "7. Press OUTPUT to turn ON",
                "8. Verify INST/MCR LED does NOT illuminate",
                "9. This confirms MCR mode - only trips on closing"
            ),
            setupRequirements = listOf(
                "Set GF Ig to NON if available",
                "Set INST/MCR switch to MCR"
            ),
            notes = listOf(
                "MCR only trips during breaker closing (making current)",
                "Test confirms NO trip when breaker already closed",
                "First find trip threshold with breaker OFF",
                "Then verify no trip with breaker ON at higher current"
            )
        )
    }

    /**
     * Convert primary current (A) to OCR test voltage (V).
     * Formula: primary_current = voltage × 1 / 0.15 × CT_RATED_PRIMARY
     * Therefore: voltage = 0.15 × primary_current / CT_RATED_PRIMARY
     */
    fun primaryCurrentToVoltage(current: Double, ctRatedPrimary: Double): Double {
        // This is the exact inverse of voltageToPrimaryCurrent. 4000 A with ctRatedPrimary 1000
        // gives 0.6 V, and converting 0.6 V back returns 4000 A. A zero ctRatedPrimary yields
        // Infinity or NaN rather than an exception.
        return VOLTAGE_FACTOR * current / ctRatedPrimary
    }

    /**
     * Convert OCR test voltage (V) to primary current (A).
     * Formula: primary_current = voltage × CT_RATED_PRIMARY / 0.15
     */
    fun voltageToPrimaryCurrent(voltage: Double, ctRatedPrimary: Double): Double {
        // With ctRatedPrimary 1000, 0.6 V gives 4000 A. Every builder routes its voltage bounds
        // through here, so each primary band scales linearly with both voltage and CT rating.
        return voltage * ctRatedPrimary / VOLTAGE_FACTOR
    }
}
