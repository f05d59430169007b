package com.qualemex.relayapp.calculations

/**
 * Logic for calculating transformer currents and ratios.
 */
object TransformerLogic {

    /**
     * kVA divided by kV gives amps directly, so no further unit scaling is needed.
     */
    const val SQRT3 = 1.732050808

    data class TransformerResult(
        val powerKVA: Double,
        val powerMVA: Double,
        val primaryVoltageKV: Double,
        val secondaryVoltageKV: Double,
        val primaryCurrentAmps: Double,
        val secondaryCurrentAmps: Double,
        val turnsRatio: Double,
        val threePhase: Boolean
    ) {
        fun getRatioString(): String {
            // String.format uses the default locale, so the decimal separator may be a comma.
            // Example: 11 / 0.433 gives "25.40:1".
            return "%.2f:1".format(turnsRatio)
        }
        
        fun getVoltageRatioString(): String {
            return "${"%.1f".format(primaryVoltageKV)}kV / ${"%.3f".format(secondaryVoltageKV)}kV"
        }
    }

    /**
     * Calculates FLC (Full Load Current) for a given power and voltage.
     * @param powerKVA Power in Kilovolt-Amperes
     * @param voltageKV Voltage in Kilovolts
     * @param threePhase Whether the system is 3-phase (sqrt3)
     */
    fun calculateCurrent(powerKVA: Double, voltageKV: Double, threePhase: Boolean = true): Double? {
        if (powerKVA <= 0 || voltageKV <= 0) return null
        return if (threePhase) {
            // Example: 1000 kVA at 11 kV three-phase gives 1000 / (11 × 1.732) ≈ 52.49 A.
            powerKVA / (voltageKV * SQRT3)
        } else {
            powerKVA / voltageKV
        }
    }

    /**
     * Calculates Power in KVA from Current and Voltage
     */
    fun calculatePowerKVA(currentAmps: Double, voltageKV: Double, threePhase: Boolean = true): Double? {
        if (currentAmps <= 0 || voltageKV <= 0) return null
        return if (threePhase) {
            (voltageKV * SQRT3 * currentAmps)
        } else {
            (voltageKV * currentAmps)
        }
    }

    /**
     * Calculates Voltage in KV from Power and Current
     */
    fun calculateVoltageKV(powerKVA: Double, currentAmps: Double, threePhase: Boolean = true): Double? {
        if (powerKVA <= 0 || currentAmps <= 0) return null
        return if (threePhase) {
            powerKVA / (currentAmps * SQRT3)
        } else {
            powerKVA / currentAmps
        }
    }

    /**
     * Calculates the turns ratio (K)
     */
    fun calculateTurnsRatio(primaryKV: Double, secondaryKV: Double): Double? {
        if (primaryKV <= 0 || secondaryKV <= 0) return null
        // This is the voltage ratio, primary over secondary. Example: 11 / 0.433 ≈ 25.40.
        return primaryKV / secondaryKV
    }

    /**
     * Calculates Secondary Current from Primary Current and Turns Ratio
     */
    fun calculateSecondaryCurrent(primaryCurrent: Double, turnsRatio: Double): Double? {
        if (primaryCurrent <= 0 || turnsRatio <= 0) return null
        // Current scales opposite to voltage, so the secondary side carries more. Example: 52.49 A
        // × 25.40 ≈ 1333 A.
        return primaryCurrent * turnsRatio
    }

    /**
     * Calculates Primary Current from Secondary Current and Turns Ratio
     */
    fun calculatePrimaryCurrent(secondaryCurrent: Double, turnsRatio: Double): Double? {
        if (secondaryCurrent <= 0 || turnsRatio <= 0) return null
        return secondaryCurrent / turnsRatio
    }

    /**
     * Comprehensive calculation from Power and Voltages
     */
    fun calculateFromPowerAndVoltages(powerKVA: Double, primaryKV: Double, secondaryKV: Double, threePhase: Boolean = true): TransformerResult? {
        if (powerKVA <= 0 || primaryKV <= 0 || secondaryKV <= 0) return null

        // The same kVA is used on both sides, so secI equals primI × ratio.
        val primI = calculateCurrent(powerKVA, primaryKV, threePhase) ?: return null
        val secI = calculateCurrent(powerKVA, secondaryKV, threePhase) ?: return null
        val ratio = calculateTurnsRatio(primaryKV, secondaryKV) ?: return null

        // powerMVA is always powerKVA / 1000.
        return TransformerResult(
            powerKVA = powerKVA,
            powerMVA = powerKVA / 1000,
            primaryVoltageKV = primaryKV,
            secondaryVoltageKV = secondaryKV,
            primaryCurrentAmps = primI,
            secondaryCurrentAmps = secI,
            turnsRatio = ratio,
            threePhase = threePhase
        )
    }

    /**
     * Suggests the smallest standard CT primary rating at or above the given current,
     * or the largest one if none is big enough.
     * Returns a string like "400/1A"
     */
    fun suggestCTRatio(currentAmps: Double): String {
        // A dash placeholder is returned for zero or negative current.
        if (currentAmps <= 0) return "—"
        val standardPrimaries = listOf(5, 10, 15, 20, 25, 30, 40, 50, 60, 75, 100, 125, 150, 200, 250, 300, 400, 500, 600, 750, 800, 1000, 1200, 1500, 2000, 2500, 3000, 4000, 5000)
        // The list is ascending, so find returns the smallest rating at or above the current.
        // Example: 52.49 A gives "60/1A", and anything above 5000 A gives "5000/1A".
        val nextStandard = standardPrimaries.find { it >= currentAmps } ?: standardPrimaries.last()
        return "$nextStandard/1A"
    }

    /**
     * Back-calculation 2: Calculate everything using Primary kV, Secondary kV, and Primary Current.
     */
    fun calculateFromVoltagesAndPrimaryCurrent(primaryKV: Double, secondaryKV: Double, primaryCurrentAmps: Double, threePhase: Boolean = true): TransformerResult? {
        if (primaryKV <= 0 || secondaryKV <= 0 || primaryCurrentAmps <= 0) return null
        // Power is derived from the primary side and assumed equal on the secondary side.
        val power = calculatePowerKVA(primaryCurrentAmps, primaryKV, threePhase) ?: return null
        val secI = calculateCurrent(power, secondaryKV, threePhase) ?: return null
        val ratio = calculateTurnsRatio(primaryKV, secondaryKV) ?: return null

        return TransformerResult(
            powerKVA = power,
            powerMVA = power / 1000,
            primaryVoltageKV = primaryKV,
            secondaryVoltageKV = secondaryKV,
            primaryCurrentAmps = primaryCurrentAmps,
            secondaryCurrentAmps = secI,
            turnsRatio = ratio,
            threePhase = threePhase
        )
    }

    /**
     * Back-calculation 3: Calculate everything using Primary kV, Secondary kV, and Secondary Current.
     */
    fun calculateFromVoltagesAndSecondaryCurrent(primaryKV: Double, secondaryKV: Double, secondaryCurrentAmps: Double, threePhase: Boolean = true): TransformerResult? {
        if (primaryKV <= 0 || secondaryKV <= 0 || secondaryCurrentAmps <= 0) return null
        // Power is derived from the secondary side and assumed equal on the primary side.
        val power = calculatePowerKVA(secondaryCurrentAmps, secondaryKV, threePhase) ?: return null
        val primI = calculateCurrent(power, primaryKV, threePhase) ?: return null
        val ratio = calculateTurnsRatio(primaryKV, secondaryKV) ?: return null

        return TransformerResult(
            powerKVA = power,
            powerMVA = power / 1000,
            primaryVoltageKV = primaryKV,
            secondaryVoltageKV = secondaryKV,
            primaryCurrentAmps = primI,
            secondaryCurrentAmps = secondaryCurrentAmps,
            turnsRatio = ratio,
            threePhase = threePhase
        )
    }

    // Common values
    val commonPrimaryVoltages = listOf(132.0, 66.0, 33.0, 22.0, 11.0, 6.6)
    /**
     * These are in kV like the primary list, so 0.433 means 433 V.
     */
    val commonSecondaryVoltages = listOf(33.0, 22.0, 11.0, 6.6, 3.3, 0.433, 0.400)
    val commonSizesMVA = listOf(0.5, 1.0, 2.0, 2.5, 3.15, 5.0, 7.5, 10.0, 15.0, 20.0, 30.0, 45.0, 60.0, 90.0, 120.0)
}
