/*
 * Per cable kV class, gives rms and peak voltages for installation, acceptance and maintenance
 * tests.
 */
package com.qualemex.relayapp.ui.hvtest

data class VlfIeeeData(
    val classKv: Int,
    val installationKvRms: Double,
    val installationKvPeak: Double,
    val acceptanceKvRms: Double,
    val acceptanceKvPeak: Double,
    val maintenanceKvRms: Double,
    val maintenanceKvPeak: Double,
)
