/*
 * Holds fixed lookup tables as read-only maps, with no logic of its own. Each current rating table
 * maps a conductor size to a map from column code to rating. Three further maps give factors:
 * ambient temperature in degrees for PVC and for XLPE insulation, and the number of grouped
 * circuits. All lookups are by exact key, so a map's get returns null for a size, temperature,
 * circuit count or column that is not listed. For example, table4D4A[25.0]?.get("C2") gives 118.0,
 * while table4D4A[400.0]?.get("D2") gives null.
 */
package com.qualemex.relayapp.ui.cables

/**
 * Being an object, each table is built once and shared by every caller. Keys must match exactly:
 * sizes are Double keys written like 4.0, while temperatures and circuit counts are Int keys.
 * There is no interpolation and no rounding to a nearby key. For example, 42 degrees finds no PVC
 * factor, and 10 grouped circuits find nothing because the grouping keys jump from 9 to 12. Rows
 * are not uniform: A columns of table4E1A stop at 300.0, its F_FLAT, F_TREF and G start at 25.0,
 * and table4E3A has no 150.0 or 185.0 row. Because mapOf keeps insertion order, iterating any
 * table visits keys in the ascending order written.
 */
object CableData {

    // =========================================================================
    // Current rating tables: row = conductor size, then column code -> rating.
    // =========================================================================

    // table4D4A: columns [C2, C34, E2, E34, D2, D34]
    val table4D4A: Map<Double, Map<String, Double>> = mapOf(
        1.5   to mapOf("C2" to 21.0, "C34" to 18.0, "E2" to 22.0, "E34" to 19.0, "D2" to 22.0, "D34" to 18.0),
        2.5   to mapOf("C2" to 28.0, "C34" to 25.0, "E2" to 31.0, "E34" to 26.0, "D2" to 29.0, "D34" to 24.0),
        4.0   to mapOf("C2" to 38.0, "C34" to 33.0, "E2" to 41.0, "E34" to 35.0, "D2" to 37.0, "D34" to 30.0),
        6.0   to mapOf("C2" to 49.0, "C34" to 42.0, "E2" to 53.0, "E34" to 45.0, "D2" to 46.0, "D34" to 38.0),
        10.0  to mapOf("C2" to 67.0, "C34" to 58.0, "E2" to 72.0, "E34" to 62.0, "D2" to 60.0, "D34" to 50.0),
        16.0  to mapOf("C2" to 89.0, "C34" to 77.0, "E2" to 97.0, "E34" to 83.0, "D2" to 78.0, "D34" to 64.0),
        25.0  to mapOf("C2" to 118.0,"C34" to 102.0,"E2" to 128.0,"E34" to 110.0,"D2" to 99.0, "D34" to 82.0),
        35.0  to mapOf("C2" to 145.0,"C34" to 125.0,"E2" to 157.0,"E34" to 135.0,"D2" to 119.0,"D34" to 98.0),
        50.0  to mapOf("C2" to 175.0,"C34" to 151.0,"E2" to 190.0,"E34" to 163.0,"D2" to 140.0,"D34" to 116.0),
        70.0  to mapOf("C2" to 222.0,"C34" to 192.0,"E2" to 241.0,"E34" to 207.0,"D2" to 173.0,"D34" to 143.0),
        95.0  to mapOf("C2" to 269.0,"C34" to 231.0,"E2" to 291.0,"E34" to 251.0,"D2" to 204.0,"D34" to 169.0),
        120.0 to mapOf("C2" to 310.0,"C34" to 267.0,"E2" to 336.0,"E34" to 290.0,"D2" to 231.0,"D34" to 192.0),
        150.0 to mapOf("C2" to 356.0,"C34" to 306.0,"E2" to 386.0,"E34" to 332.0,"D2" to 261.0,"D34" to 217.0),
        185.0 to mapOf("C2" to 405.0,"C34" to 348.0,"E2" to 439.0,"E34" to 378.0,"D2" to 292.0,"D34" to 243.0),
        240.0 to mapOf("C2" to 476.0,"C34" to 409.0,"E2" to 516.0,"E34" to 445.0,"D2" to 336.0,"D34" to 280.0),
        300.0 to mapOf("C2" to 547.0,"C34" to 469.0,"E2" to 592.0,"E34" to 510.0,"D2" to 379.0,"D34" to 316.0),
        400.0 to mapOf("C2" to 621.0,"C34" to 540.0,"E2" to 683.0,"E34" to 590.0)  // no D columns at this size
    )

    // table4E4A: columns [C2, C34, E2, E34, D2, D34]
    val table4E4A: Map<Double, Map<String, Double>> = mapOf(
        1.5   to mapOf("C2" to 27.0, "C34" to 23.0, "E2" to 29.0, "E34" to 25.0, "D2" to 25.0, "D34" to 21.0),
        2.5   to mapOf("C2" to 36.0, "C34" to 31.0, "E2" to 39.0, "E34" to 33.0, "D2" to 33.0, "D34" to 28.0),
        4.0   to mapOf("C2" to 49.0, "C34" to 42.0, "E2" to 52.0, "E34" to 44.0, "D2" to 43.0, "D34" to 36.0),
        6.0   to mapOf("C2" to 62.0, "C34" to 53.0, "E2" to 66.0, "E34" to 56.0, "D2" to 53.0, "D34" to 44.0),
        10.0  to mapOf("C2" to 85.0, "C34" to 73.0, "E2" to 90.0, "E34" to 78.0, "D2" to 71.0, "D34" to 58.0),
        16.0  to mapOf("C2" to 110.0,"C34" to 94.0, "E2" to 115.0,"E34" to 99.0, "D2" to 91.0, "D34" to 75.0),
        25.0  to mapOf("C2" to 146.0,"C34" to 124.0,"E2" to 152.0,"E34" to 131.0,"D2" to 116.0,"D34" to 96.0),
        35.0  to mapOf("C2" to 180.0,"C34" to 154.0,"E2" to 188.0,"E34" to 162.0,"D2" to 139.0,"D34" to 115.0),
        50.0  to mapOf("C2" to 219.0,"C34" to 187.0,"E2" to 228.0,"E34" to 197.0,"D2" to 164.0,"D34" to 135.0),
        70.0  to mapOf("C2" to 279.0,"C34" to 238.0,"E2" to 291.0,"E34" to 251.0,"D2" to 203.0,"D34" to 167.0),
        95.0  to mapOf("C2" to 338.0,"C34" to 289.0,"E2" to 354.0,"E34" to 304.0,"D2" to 239.0,"D34" to 197.0),
        120.0 to mapOf("C2" to 392.0,"C34" to 335.0,"E2" to 410.0,"E34" to 353.0,"D2" to 271.0,"D34" to 223.0),
        150.0 to mapOf("C2" to 451.0,"C34" to 386.0,"E2" to 472.0,"E34" to 406.0,"D2" to 306.0,"D34" to 251.0),
        185.0 to mapOf("C2" to 515.0,"C34" to 441.0,"E2" to 539.0,"E34" to 463.0,"D2" to 343.0,"D34" to 281.0),
        240.0 to mapOf("C2" to 607.0,"C34" to 520.0,"E2" to 636.0,"E34" to 546.0,"D2" to 395.0,"D34" to 324.0),
        300.0 to mapOf("C2" to 698.0,"C34" to 599.0,"E2" to 732.0,"E34" to 628.0,"D2" to 446.0,"D34" to 365.0),
        400.0 to mapOf("C2" to 787.0,"C34" to 673.0,"E2" to 847.0,"E34" to 728.0)  // no D columns at this size
    )

    // table4E1A: columns [A2, A34, B2, B34, C2, C34, F_FLAT, F_TREF, G]
    // Not every column is present for every size.
    val table4E1A: Map<Double, Map<String, Double>> = mapOf(
        1.5   to mapOf("A2" to 19.0, "A34" to 17.0, "B2" to 23.0, "B34" to 20.0, "C2" to 25.0, "C34" to 23.0),
        2.5   to mapOf("A2" to 26.0, "A34" to 23.0, "B2" to 31.0, "B34" to 28.0, "C2" to 34.0, "C34" to 31.0),
        4.0   to mapOf("A2" to 35.0, "A34" to 31.0, "B2" to 42.0, "B34" to 37.0, "C2" to 46.0, "C34" to 41.0),
        6.0   to mapOf("A2" to 45.0, "A34" to 40.0, "B2" to 54.0, "B34" to 48.0, "C2" to 59.0, "C34" to 54.0),
        10.0  to mapOf("A2" to 61.0, "A34" to 54.0, "B2" to 75.0, "B34" to 66.0, "C2" to 81.0, "C34" to 74.0),
        16.0  to mapOf("A2" to 81.0, "A34" to 73.0, "B2" to 100.0,"B34" to 88.0, "C2" to 109.0,"C34" to 99.0),
        25.0  to mapOf("A2" to 106.0,"A34" to 95.0, "B2" to 133.0,"B34" to 117.0,"C2" to 143.0,"C34" to 130.0,"F_FLAT" to 161.0,"F_TREF" to 141.0,"G" to 135.0),
        35.0  to mapOf("A2" to 131.0,"A34" to 117.0,"B2" to 164.0,"B34" to 144.0,"C2" to 176.0,"C34" to 161.0,"F_FLAT" to 200.0,"F_TREF" to 176.0,"G" to 169.0),
        50.0  to mapOf("A2" to 158.0,"A34" to 141.0,"B2" to 198.0,"B34" to 175.0,"C2" to 228.0,"C34" to 209.0,"F_FLAT" to 242.0,"F_TREF" to 216.0,"G" to 207.0),
        70.0  to mapOf("A2" to 200.0,"A34" to 179.0,"B2" to 253.0,"B34" to 222.0,"C2" to 293.0,"C34" to 268.0,"F_FLAT" to 310.0,"F_TREF" to 279.0,"G" to 268.0),
        95.0  to mapOf("A2" to 241.0,"A34" to 216.0,"B2" to 306.0,"B34" to 269.0,"C2" to 355.0,"C34" to 326.0,"F_FLAT" to 377.0,"F_TREF" to 342.0,"G" to 328.0),
        120.0 to mapOf("A2" to 278.0,"A34" to 249.0,"B2" to 354.0,"B34" to 312.0,"C2" to 413.0,"C34" to 379.0,"F_FLAT" to 437.0,"F_TREF" to 400.0,"G" to 383.0),
        150.0 to mapOf("A2" to 318.0,"A34" to 285.0,"B2" to 393.0,"B34" to 342.0,"C2" to 476.0,"C34" to 436.0,"F_FLAT" to 504.0,"F_TREF" to 464.0,"G" to 444.0),
        185.0 to mapOf("A2" to 362.0,"A34" to 324.0,"B2" to 449.0,"B34" to 384.0,"C2" to 545.0,"C34" to 500.0,"F_FLAT" to 575.0,"F_TREF" to 533.0,"G" to 510.0),
        240.0 to mapOf("A2" to 424.0,"A34" to 380.0,"B2" to 528.0,"B34" to 450.0,"C2" to 644.0,"C34" to 590.0,"F_FLAT" to 679.0,"F_TREF" to 634.0,"G" to 607.0),
        300.0 to mapOf("A2" to 486.0,"A34" to 435.0,"B2" to 603.0,"B34" to 514.0,"C2" to 743.0,"C34" to 681.0,"F_FLAT" to 783.0,"F_TREF" to 736.0,"G" to 703.0),
        400.0 to mapOf("B2" to 683.0,"B34" to 584.0,"C2" to 868.0,"C34" to 793.0,"F_FLAT" to 940.0,"F_TREF" to 868.0,"G" to 823.0),
        500.0 to mapOf("B2" to 783.0,"B34" to 666.0,"C2" to 990.0,"C34" to 904.0,"F_FLAT" to 1083.0,"F_TREF" to 998.0,"G" to 946.0),
        630.0 to mapOf("B2" to 900.0,"B34" to 764.0,"C2" to 1130.0,"C34" to 1033.0,"F_FLAT" to 1254.0,"F_TREF" to 1151.0,"G" to 1088.0),
        800.0 to mapOf("C2" to 1288.0,"C34" to 1179.0,"F_FLAT" to 1358.0,"F_TREF" to 1275.0,"G" to 1214.0),
        1000.0 to mapOf("C2" to 1443.0,"C34" to 1323.0,"F_FLAT" to 1520.0,"F_TREF" to 1436.0,"G" to 1349.0)
    )

    // table4E3A: columns [C, F]; sizes 70-400 only, 150 and 185 absent.
    val table4E3A: Map<Double, Map<String, Double>> = mapOf(
        70.0  to mapOf("C" to 245.0,  "F" to 259.0),
        95.0  to mapOf("C" to 296.0,  "F" to 313.0),
        120.0 to mapOf("C" to 342.0,  "F" to 360.0),
        240.0 to mapOf("C" to 656.0,  "F" to 612.0),
        300.0 to mapOf("C" to 755.0,  "F" to 700.0),
        400.0 to mapOf("C" to 853.0,  "F" to 767.0)
    )

    // table4D2A: columns [A, C]
    val table4D2A: Map<Double, Map<String, Double>> = mapOf(
        1.5 to mapOf("A" to 14.0,  "C" to 19.5),
        2.5 to mapOf("A" to 18.5,  "C" to 27.0),
        4.0 to mapOf("A" to 25.0,  "C" to 36.0)
    )

    // table4E2A: column [A]
    val table4E2A: Map<Double, Map<String, Double>> = mapOf(
        1.5 to mapOf("A" to 18.5),
        2.5 to mapOf("A" to 25.0),
        4.0 to mapOf("A" to 33.0)
    )

    // table4D5: columns [100, 101, 102, 103, C, A, B]
    val table4D5: Map<Double, Map<String, Double>> = mapOf(
        1.0  to mapOf("100" to 13.0, "101" to 10.5, "102" to 13.0, "103" to 8.0,  "C" to 16.0, "A" to 11.5, "B" to 13.0),
        1.5  to mapOf("100" to 16.0, "101" to 13.0, "102" to 16.0, "103" to 10.0, "C" to 20.0, "A" to 14.5, "B" to 16.5),
        2.5  to mapOf("100" to 21.0, "101" to 17.0, "102" to 21.0, "103" to 13.5, "C" to 27.0, "A" to 20.0, "B" to 23.0),
        4.0  to mapOf("100" to 27.0, "101" to 22.0, "102" to 27.0, "103" to 18.5, "C" to 37.0, "A" to 26.0, "B" to 30.0),
        6.0  to mapOf("100" to 34.0, "101" to 27.0, "102" to 35.0, "103" to 23.5, "C" to 47.0, "A" to 32.0, "B" to 38.0),
        10.0 to mapOf("100" to 45.0, "101" to 36.0, "102" to 47.0, "103" to 32.0, "C" to 64.0, "A" to 44.0, "B" to 52.0),
        16.0 to mapOf("100" to 57.0, "101" to 46.0, "102" to 63.0, "103" to 42.5, "C" to 85.0, "A" to 57.0, "B" to 69.0)
    )

    // =========================================================================
    // Rating factor tables
    // =========================================================================

    // Ambient temperature (°C) -> rating factor for PVC insulation.
    val pvcAmbientFactors: Map<Int, Double> = mapOf(
        25 to 1.03,
        30 to 1.00,
        35 to 0.94,
        40 to 0.87,
        45 to 0.79,
        50 to 0.71,
        55 to 0.61,
        60 to 0.50
    )

    // Ambient temperature (°C) -> rating factor for XLPE insulation.
    val xlpeAmbientFactors: Map<Int, Double> = mapOf(
        25 to 1.02,
        30 to 1.00,
        35 to 0.96,
        40 to 0.91,
        45 to 0.87,
        50 to 0.82,
        55 to 0.76,
        60 to 0.71,
        65 to 0.65,
        70 to 0.58,
        75 to 0.50,
        80 to 0.41
    )

    // Number of grouped circuits -> rating factor.
    val groupingFactors: Map<Int, Double> = mapOf(
        1  to 1.00,
        2  to 0.80,
        3  to 0.70,
        4  to 0.65,
        5  to 0.60,
        6  to 0.57,
        7  to 0.54,
        8  to 0.52,
        9  to 0.50,
        12 to 0.45,
        16 to 0.41,
        20 to 0.38
    )
}
