/*
 * Builds the selector's table by running tlfRow for every voltage, transformer rating and CT
 * ratio, in order: voltage, then rating, then ratio. Combinations that fail its full-load check
 * are dropped. findTlfData matches rows by their kvLabel text, so the screen's voltage options and
 * this lookup both depend on kvLabel.
 */
package com.qualemex.relayapp.ui.tlf

import java.util.Locale
import kotlin.math.sqrt

// The selector's inputs: 11 kV and 6.6 kV distribution voltages, transformer ratings from the
// R10 series of preferred ratings, and CT ratios with standard rated primary currents and a 5 A
// secondary.
private val tlfVoltagesKv = listOf(11.0, 6.6)
private val tlfTxRatingsKva = listOf(200, 315, 500, 800, 1000)
private val tlfCtRatios = listOf("50/5", "100/5", "150/5", "200/5")

/**
 * The TLF table: one row for each voltage, transformer rating and CT ratio whose full-load current
 * the CT can carry. Only the full-load current and the current in the TLF are computed; the other
 * figures are not given.
 */
internal val tlfTable: List<TlfData> = tlfVoltagesKv.flatMap { kv ->
    tlfTxRatingsKva.flatMap { kva -> tlfCtRatios.mapNotNull { ct -> tlfRow(kv, kva, ct) } }
}

/**
 * The row for one combination, or null where the transformer's full-load current is above the
 * CT's rated primary current (its rated continuous thermal current without an extended rating).
 */
internal fun tlfRow(kv: Double, kva: Int, ct: String): TlfData? {
    val ctPrimary = ct.substringBefore('/').toDouble()
    val ctSecondary = ct.substringAfter('/').toDouble()
    // Full-load current of a three-phase transformer: kVA / (√3 · kV).
    val flc = kva / (sqrt(3.0) * kv)
    // For example, 1000 kVA at 6.6 kV gives 1000 / 11.43 = 87.5 A, so 50/5 is dropped and 100/5 is
    // kept. At 100/5 the TLF carries 87.5 × 5 / 100 = 4.37 A, and because 1.5 × 87.5 = 131 A is
    // above 100 A, the row gets the overload note.
    if (flc > ctPrimary) return null
    return TlfData(
        voltageKv = kv,
        txRatingKva = kva,
        ctRatio = ct,
        primaryFlcA = flc,
        maxSustainedCurrentA = null,
        tlfRatingA = null,
        primaryFaultCurrentA = null,
        // The TLF carries the CT's secondary current until it operates.
        currentInTlfA = flc * ctSecondary / ctPrimary,
        opTimeMinS = null,
        opTimeMaxS = null,
        min1SecOpCurrentA = null,
        secondaryCurrentA = null,
        maxDistributorFuseA = null,
        max1SecDistCurrentA = null,
        isCalculated = true,
        // 1.5 × rated current is the normal cyclic loading limit of a distribution transformer.
        notes = if (1.5 * flc > ctPrimary) CT_OVERLOAD_NOTE else "",
        chipLabel = "Calculated",
    )
}

/**
 * Used as a row's notes; rows within the limit get an empty note instead.
 */
internal const val CT_OVERLOAD_NOTE =
    "Full-load current is more than two-thirds of the CT's rated primary current: at 1.5 × full " +
        "load (the normal cyclic loading limit of a distribution transformer, IEC 60076-7) the CT " +
        "carries more than its rated continuous current unless it has an extended current rating " +
        "(IEC 61869-2)."

/** The voltage as the selector shows it: "11 kV", "6.6 kV". */
internal fun kvLabel(kv: Double): String =
    (if (kv % 1.0 == 0.0) "%.0f kV" else "%.1f kV").format(Locale.US, kv)

/** The row for the selected voltage label, transformer rating and CT ratio, if the table has one. */
internal fun findTlfData(voltage: String, txKva: Int, ct: String): TlfData? =
    tlfTable.firstOrNull { kvLabel(it.voltageKv) == voltage && it.txRatingKva == txKva && it.ctRatio == ct }
