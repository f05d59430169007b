package com.qualemex.relayapp.ui.tlf

/**
 * One row of the TLF table. A null figure is one the table does not give; the cards show it as
 * "Not given".
 */
data class TlfData(
    val voltageKv: Double,
    val txRatingKva: Int,
    val ctRatio: String,
    val primaryFlcA: Double,
    val maxSustainedCurrentA: Double?,
    val tlfRatingA: Double?,
    val primaryFaultCurrentA: Double?,
    val currentInTlfA: Double,
    val opTimeMinS: Double?,
    val opTimeMaxS: Double?,
    val min1SecOpCurrentA: Double?,
    val secondaryCurrentA: Int?,
    val maxDistributorFuseA: Int?,
    val max1SecDistCurrentA: Int?,
    val isCalculated: Boolean = false,
    val notes: String = "",
    val chipLabel: String? = null
)
