package com.qualemex.relayapp.ui.ctratio

/**
 * Clamp meter range settings
 */
enum class ClampMeterRange(
    val displayName: String,
    val maxCurrent: String,
    val conversionFactor: Double,  // mA per mV
    val description: String,
    val maxCurrentAmps: Double  // For calculation purposes
) {
    RANGE_200MA("200mA", "0-1000mA", 1.0, "1mA/mV", 1.0),
    /**
     * A reading in mV times conversionFactor gives mA: 50 mV here is 500 mA.
     */
    RANGE_2A("2A", "0-20A", 10.0, "10mA/mV", 20.0),
    RANGE_20A("20A", "0-120A", 100.0, "100mA/mV", 120.0)
}
