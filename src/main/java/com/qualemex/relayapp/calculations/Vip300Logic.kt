package com.qualemex.relayapp.calculations

/**
 * VIP300 Relay Logic
 */
object Vip300Logic {
    
    // Core Constants
    val curveTypes = listOf("DT", "RI", "SI", "VI", "EI", "off")
    
    // Custom Defaults
    val dialValues = listOf(0.05, 0.07, 0.10, 0.15, 0.20, 0.30, 0.40, 0.60)
    val dtMultipliers = listOf(1.0, 1.2, 1.5, 1.8, 2.1, 2.4, 2.7, 3.0)
    
    // High Set
    // Last entry is "off", the rest are multiples
    val highSetMultiples: List<Any> = listOf(3.0, 4.0, 6.0, 9.0, 12.0, 15.0, 20.0, "off")
    /**
     * Entries are compared directly with the standard trip time, so they must use its unit. The
     * list is typed Any to pair with highSetMultiples.
     */
    val highSetTimes: List<Any> = listOf(0.03, 0.05, 0.10, 0.20, 0.40, 0.60, 0.90, 1.50)
    
    // Ringmaster Sensors
    val sensors = listOf(
        Vip300Sensor(
            name = "Ringmaster 200/1",
            ctRatio = 200,
            // Phase
            isRanges = mapOf(
                2 to listOf(20.0, 24.0, 30.0, 36.0, 42.0, 48.0, 56.0, 64.0, 72.0, 80.0, 90.0, 100.0),
                4 to listOf(40.0, 48.0, 60.0, 72.0, 84.0, 96.0, 112.0, 128.0, 144.0, 160.0, 180.0, 200.0)
            ),
            // Earth fault
            iosRanges = mapOf(
                2 to listOf(2.0, 4.0, 8.0, 12.0, 16.0, 24.0, 32.0, 40.0, 50.0, 60.0, 70.0, 80.0),
                4 to listOf(4.0, 8.0, 16.0, 24.0, 32.0, 48.0, 64.0, 80.0, 100.0, 120.0, 140.0, 160.0)
            ),
            minOperatingPhase = mapOf(2 to 20, 4 to 40)
        ),
        Vip300Sensor(
            name = "Ringmaster 800/1",
            ctRatio = 800,
            // Phase
            isRanges = mapOf(
                2 to listOf(80.0, 96.0, 120.0, 144.0, 168.0, 192.0, 224.0, 256.0, 288.0, 320.0, 360.0, 400.0),
                4 to listOf(160.0, 192.0, 240.0, 288.0, 336.0, 384.0, 448.0, 512.0, 576.0, 640.0, 720.0, 800.0)
            ),
            // Earth fault
            iosRanges = mapOf(
                2 to listOf(8.0, 16.0, 32.0, 48.0, 64.0, 96.0, 128.0, 160.0, 200.0, 240.0, 280.0, 320.0),
                4 to listOf(16.0, 32.0, 64.0, 96.0, 128.0, 192.0, 256.0, 320.0, 400.0, 480.0, 560.0, 640.0)
            ),
            minOperatingPhase = mapOf(2 to 80, 4 to 160)
        )
    )
    
    /**
     * Get the actual TMS to use for calculation
     */
    fun getActualTms(dialValue: Double, multiplier: Int, curveType: String): Double? {
        // DT and "off" have no TMS. DT time comes from getDefiniteTime instead.
        if (curveType == "DT" || curveType == "off") return null
        val type = mapCurveType(curveType) ?: return null
        
        // Convert the Schneider t setting into an equivalent TMS
        return IdmtCurves.schneiderTToTms(dialValue * multiplier, type)
    }
    
    fun mapCurveType(curveType: String): CurveType? {
        // Matching is case-sensitive. "off" and any unknown string give null, which callers treat
        // as no trip.
        return when (curveType) {
            "SI" -> CurveType.STANDARD_INVERSE
            "VI" -> CurveType.VERY_INVERSE
            "EI" -> CurveType.EXTREMELY_INVERSE
            "RI" -> CurveType.RI
            "DT" -> CurveType.DEFINITE_TIME
            else -> null
        }
    }

    /**
     * Calculate Trip Time in Main Display (XXX SEC or XX SEC)
     */
    fun calculateTripTime(
        faultCurrent: Double, // Is
        pickupCurrent: Double, // Is1
        dialValue: Double, // D
        multiplier: Int, // M or Curve offset (int)
        curveType: String,
        dtThresholdMultiplier: Double = 1.0 // Pickup multiplier for DT (default 1.0)
    ): Double? {
        // "off" returns here before any pickup check.
        val type = mapCurveType(curveType) ?: return null
        
        if (curveType == "DT") {
            // DT Logic: Start at specified multiplier of pickup
            if (faultCurrent < pickupCurrent * dtThresholdMultiplier) return null
            // The time does not depend on fault current. Example: 0.30 × 3 = 0.9.
            return getDefiniteTime(dialValue, multiplier)
        }

        // IDMT Logic
        // RI allows pickup at 1.0
        if (curveType != "RI" && faultCurrent < pickupCurrent * 1.2) return null
        
        val actualTms = getActualTms(dialValue, multiplier, curveType) ?: return null
        
        // High Set is handled separately in calculateEffectiveTripTime
        return IdmtCurves.calculateTripTime(faultCurrent, pickupCurrent, actualTms, type, 0.0)
    }

    /**
     * Calculate Effective Trip Time (handling High Set overrides)
     * Returns: Pair(Time, Symbol)
     * Symbol: ">" (Time Curve), ">>" (High Set Active)
     */
    fun calculateEffectiveTripTime(
        faultCurrent: Double, // Is (RMS)
        pickupCurrent: Double, // Is1
        dialValue: Double, // TMS
        dialMultiplier: Int, // Curve Variation
        curveType: String,
        dtThresholdMultiplier: Double, // Specific logic for DT
        highSetMultiple: Any?, // Double or "off"
        highSetTime: Any? // Double or null
    ): Pair<Double?, String> {
        
        // 1. Calculate Standard Time
        val standardTime = calculateTripTime(faultCurrent, pickupCurrent, dialValue, dialMultiplier, curveType, dtThresholdMultiplier)
        
        // 2. Check High Set
        if (highSetMultiple is Double && highSetTime is Double) {
            // Example: 100 A × 6.0 = 600 A.
            val limit = pickupCurrent * highSetMultiple
            if (faultCurrent >= limit) {
                // High Set Active
                // If Standard Time is not faster than HS time, HS wins (">>")
                if (standardTime == null || standardTime >= highSetTime) {
                    return Pair(highSetTime, ">>")
                }
            }
        }
        
        return Pair(standardTime, ">")
    }
    
    // Helper for Definite Time
    fun getDefiniteTime(dialValue: Double, multiplier: Int): Double {
        // Example: 0.20 × 2 = 0.40.
        return dialValue * multiplier
    }
}
