/*
 * Holds fixed HV test reference tables as top-level lists, one per standard and equipment type,
 * plus a few display and lookup helpers. Rows are built once from literals and a handful of
 * private constants that several tables share, so changing a constant moves every row that uses
 * it. A missing figure is stored as null in the row. ieeeClassFor picks a vlfIeeeTable row by list
 * position. kvStr and nrg format with Locale.US, so the decimal separator is always a dot before
 * trailing zeros are trimmed: 11.50 becomes "11.5" and 11.00 becomes "11".
 */
package com.qualemex.relayapp.ui.hvtest

import java.util.Locale

// ─── Constants ────────────────────────────────────────────────────────────────

const val TRANSFORMER_IR_PASS = "> 150 MΩ"

/** UKPN MV cable test voltage (kV). */
const val UKPN_MV_CABLE_TEST_KV = 5.0

// ─── Reference tables ─────────────────────────────────────────────────────────

private const val value10kv         = 10.0
/**
 * Reused for the 3.3 kV rows of both NPG tables, the 3.3 kV transformerGmtData row and the ENWL
 * 6.6 kV core–earth figure, so editing it changes all four.
 */
private const val pilc3p3kvValue     = 6.0
/**
 * Shared by the 6.6 kV rows of both NPG tables and the 6.6 kV transformerGmtData row.
 */
private const val pilc6p6kvValue     = 12.0
/**
 * Used only by the 11 kV rows of the two NPG tables. The 11 kV transformer row writes 20.0 as a
 * literal, so that row will not follow a change here.
 */
private const val pilc11kvValue     = 20.0
/**
 * Serves both the 20 kV and the 25 kV rows in each NPG table, so those rows always carry the same
 * main figure.
 */
private const val pilc20kvValue     = 37.0
/**
 * For the 33 kV rows this is both the main value and vlfPeakKv.
 */
private const val pilc33kvValue     = 50.0
/**
 * Used as the 33 kV vlfRmsKv in both NPG tables.
 */
private const val pilc33kvAltValue = 36.0
/**
 * Used as the 66 kV vlfRmsKv in both NPG tables.
 */
private const val pilc66kvAltValue     = 66.0
/**
 * Used as the 132 kV acPfKvRms in both NPG tables, while their 132 kV vlfRmsKv is the literal
 * 141.0.
 */
private const val pilc132kvAltValue    = 132.0

/**
 * Three VlfStandard entries in the fixed order NPG, UKPN, SPEN. enwlCableTests has no matching
 * entry here.
 */
val plantDnos = listOf(
    VlfStandard.NPG,
    VlfStandard.UKPN,
    VlfStandard.SPEN,
)

/**
 * NPG PILC (paper-insulated lead) cable test voltages (kV).
 * NSP 3.7.1.x; BS 7870 / BS 7922 clauses as stated per row.
 */
val npgCablePilc: List<NpgCableTest> = listOf(
    NpgCableTest("3.3 kV",   3.3,   pilc3p3kvValue,
        "NSP 3.7.1.1 (BS 7870-4.10:2011 cl. 6.5, 80%)"),
    NpgCableTest("6.6 kV",   6.6,   pilc6p6kvValue,
        "NSP 3.7.1.2 (BS 7870-4.10:2011 cl. 6.5, 80%)"),
    NpgCableTest("11 kV",    11.0,   pilc11kvValue,
        "NSP 3.7.1.3 (BS 7870-4.10:2011 cl. 6.5, 80%)"),
    NpgCableTest("11/20 kV", 20.0,  28.0,
        "NSP 3.7.1.4 (Company Requirement)",
        isCompanyRequirement = true),
    NpgCableTest("20 kV",    20.0,  pilc20kvValue,
        "NSP 3.7.1.5 (BS 7870-4.10:2011 cl. 6.5, 80%)"),
    NpgCableTest("25 kV",    25.0,  pilc20kvValue,
        "NSP 3.7.1.6 (BS 7870-4.10:2011 cl. 6.5, reduced)"),
    NpgCableTest("33 kV",    33.0,  pilc33kvValue,
        "NSP 3.7.1.7 (BS 7922:2004 cl. 15.1 T15, reduced)",
        vlfRmsKv = pilc33kvAltValue,
        vlfPeakKv = pilc33kvValue),
    NpgCableTest("66 kV",    66.0, 100.0,
        "NSP 3.7.1.8 (BS 7922:2004 cl. 15.1 T15, reduced)",
        vlfRmsKv = pilc66kvAltValue,
        vlfPeakKv = 94.0, acPfKvRms = 72.0,
        acPfSource = "NSP 3.7.1.8 (Company Requirement)"),
    NpgCableTest("132 kV",   132.0, 200.0,
        "NSP 3.7.1.9 (BS 7922:2004 cl. 15.1 T15, reduced)",
        vlfRmsKv = 141.0, vlfPeakKv = 200.0, acPfKvRms = pilc132kvAltValue,
        acPfSource = "NSP 3.7.1.9 (BS 7912:2012 cl. 18.1.2)"),
)

/**
 * NPG cross-linked polyethylene cable test voltages (kV).
 * NSP 3.7.2.x; BS 6622 / BS 6626 / BS 7912 clauses as stated.
 */
val npgCableXlpe: List<NpgCableTest> = listOf(
    NpgCableTest("3.3 kV",   3.3,   pilc3p3kvValue,
        "NSP 3.7.2.1 (BS 6622:2007 cl. C7.1.3, 80%)"),
    NpgCableTest("6.6 kV",   6.6,   pilc6p6kvValue,
        "NSP 3.7.2.2 (BS 6626:2007 cl. C7.1.3, 80%)"),
    NpgCableTest("11 kV",    11.0,   pilc11kvValue,
        "NSP 3.7.2.3 (BS 6626:2007 cl. C7.1.3, 80%)"),
    NpgCableTest("11/20 kV",  20.0,  28.0,
        "NSP 3.7.2.4 (Company Requirement)",
        isCompanyRequirement = true),
    NpgCableTest("20 kV",    20.0,  pilc20kvValue,
        "NSP 3.7.2.5 (BS 6626:2007 cl. C7.1.3, 80%)"),
    NpgCableTest("25 kV",    25.0,  pilc20kvValue,
        "NSP 3.7.2.6 (BS 6626:2007 cl. C7.1.3, reduced)"),
    NpgCableTest("33 kV",    33.0,  pilc33kvValue,
        "NSP 3.7.2.7 (BS 6626:2007 cl. C7.1.3, reduced)",
        vlfRmsKv = pilc33kvAltValue,
        vlfPeakKv = pilc33kvValue),
    NpgCableTest("66 kV",    66.0,  null,
        "NSP 3.7.2.8 — no DC row (VLF/AC only)",
        vlfRmsKv = pilc66kvAltValue,
        vlfPeakKv = 94.0, acPfKvRms = 72.0,
        acPfSource = "NSP 3.7.2.8 (BS 7912:2012 cl. 18.1.2 T11)"),
    NpgCableTest("132 kV",   132.0, null,
        "NSP 3.7.2.9 — no DC row (VLF/AC only)",
        vlfRmsKv = 141.0, vlfPeakKv = 200.0, acPfKvRms = pilc132kvAltValue,
        acPfSource = "NSP 3.7.2.9 (BS 7912:2012 cl. 18.1.2 T11)"),
)

/**
 * Rows are in ascending class order, and ieeeClassFor reads them by index 0 to 7. Inserting,
 * removing or reordering a row silently shifts which row each voltage band returns. The first
 * column is an Int class voltage and the other six are doubles.
 */
val vlfIeeeTable: List<VlfIeeeData> = listOf(
    VlfIeeeData(5,   9.0,   13.0,  10.0,  14.0,  7.0,  10.0),
    VlfIeeeData(8,   11.0,  16.0,  13.0,  18.0,  10.0, 14.0),
    VlfIeeeData(15,  19.0,  27.0,  21.0,  30.0,  16.0, 22.0),
    VlfIeeeData(25,  29.0,  41.0,  32.0,  45.0,  24.0, 34.0),
    VlfIeeeData(28,  32.0,  45.0,  36.0,  51.0,  27.0, 38.0),
    VlfIeeeData(35,  39.0,  55.0,  44.0,  62.0,  33.0, 47.0),
    VlfIeeeData(69,  75.0,  106.0, 84.0,  119.0, 63.0, 89.0),
    VlfIeeeData(138, 150.0, 212.0, 168.0, 238.0, 126.0, 178.0),
)

/**
 * The first column runs through the same eight nominal voltages as transformerGmtData and
 * instrumentTxData. The 20 kV and 25 kV rows hold identical remaining figures.
 */
val switchgearData: List<SwitchgearTestData> = listOf(
    SwitchgearTestData(3.3,   7.2,   6.0,   5.0),
    SwitchgearTestData(6.6,   7.2,   12.0,  10.0),
    SwitchgearTestData(11.0,  12.0,  20.0,  16.0),
    SwitchgearTestData(20.0,  24.0,  37.0,  30.0),
    SwitchgearTestData(25.0,  24.0,  37.0,  30.0),
    SwitchgearTestData(33.0,  36.0,  50.0,  50.0),
    SwitchgearTestData(66.0,  72.5,  100.0, 85.0),
    SwitchgearTestData(132.0, 145.0, 200.0, 150.0),
)

/**
 * Rows from 25 kV upward carry null in both figures, so the table gives no value there. The 6.6 kV
 * row takes its last figure from value10kv.
 */
val transformerGmtData: List<TransformerTestData> = listOf(
    TransformerTestData(3.3,   pilc3p3kvValue, 5.0),
    TransformerTestData(6.6,   pilc6p6kvValue, value10kv),
    TransformerTestData(11.0,  20.0,  16.0),
    TransformerTestData(20.0,  37.0,  30.0),
    TransformerTestData(25.0,  null,  null),
    TransformerTestData(33.0,  null,  null),
    TransformerTestData(66.0,  null,  null),
    TransformerTestData(132.0, null,  null),
)

/**
 * One figure per nominal voltage, in the same ascending order as switchgearData; for example, the
 * 11.0 kV row gives 6.4.
 */
val instrumentTxData: List<InstrumentTxTest> = listOf(
    InstrumentTxTest(3.3,  2.0),
    InstrumentTxTest(6.6,  3.8),
    InstrumentTxTest(11.0, 6.4),
    InstrumentTxTest(20.0, 11.5),
    InstrumentTxTest(25.0, 14.4),
    InstrumentTxTest(33.0, 19.0),
    InstrumentTxTest(66.0, 38.0),
    InstrumentTxTest(132.0, 76.0),
)

/** UKPN fault location max test voltage (kV) by nominal voltage label. */
val ukpnFaultLocMax: List<UkpnFaultLocMax> = listOf(
    UkpnFaultLocMax("6.6 kV",    7.0),
    UkpnFaultLocMax("11 kV",    12.0),
    UkpnFaultLocMax("20/22 kV", 24.0),
    UkpnFaultLocMax("33 kV",    36.0),
)

/**
 * Only 66 and 132 kV are listed, keyed by an Int voltage rather than a label string as in the
 * other UKPN tables. Each row carries five doubles.
 */
val ukpnEhvCables: List<UkpnEhvCable> = listOf(
    UkpnEhvCable(66,  170.0, 71.0,  72.0,  61.0, 54.0),
    UkpnEhvCable(132, 305.0, 130.0, 132.0, 114.0, 95.0),
)

/**
 * Labels follow ukpnFaultLocMax for 6.6 to 33 kV, including the combined "20/22 kV" label, and add
 * 66 and 132 kV. A lookup by label must match these strings exactly.
 */
val ukpnSwitchgear: List<UkpnSwitchgear> = listOf(
    UkpnSwitchgear("6.6 kV",    22.0, 10.0),
    UkpnSwitchgear("11 kV",     22.0, 16.5),
    UkpnSwitchgear("20/22 kV",  40.0, 33.0),
    UkpnSwitchgear("33 kV",     56.0, 50.0),
    UkpnSwitchgear("66 kV",     112.0, 99.0),
    UkpnSwitchgear("132 kV",    220.0, 198.0),
)

/**
 * Null marks a figure the table does not give. The 3.3 kV row lacks its third figure, and the 22
 * and 33 kV rows have only the third.
 */
val spenCableTests: List<SpenCableTest> = listOf(
    SpenCableTest("3.3 kV", 5.0,  3.0,  null),
    SpenCableTest("6.6 kV", 10.0, 6.0,  6.0),
    SpenCableTest("11 kV",  17.0, 10.0, 10.0),
    SpenCableTest("22 kV",  null, null, 20.0),
    SpenCableTest("33 kV",  null, null, 30.0),
)

/**
 * Uses the same five labels as spenCableTests, but every figure is present. For 3.3 to 11 kV, the
 * two figures equal the first two of the matching spenCableTests row.
 */
val spenCombinedTests: List<SpenCombinedTest> = listOf(
    SpenCombinedTest("3.3 kV", 5.0,  3.0),
    SpenCombinedTest("6.6 kV", 10.0, 6.0),
    SpenCombinedTest("11 kV",  17.0, 10.0),
    SpenCombinedTest("22 kV",  34.0, 20.0),
    SpenCombinedTest("33 kV",  51.0, 30.0),
)

/**
 * The first figure is null for 3.3 and 6.6 kV. SPEN labels use "22 kV" where UKPN uses "20/22 kV",
 * so label keys do not carry across these tables.
 */
val spenSwitchgear: List<SpenSwitchgear> = listOf(
    SpenSwitchgear("3.3 kV", null,  4.0),
    SpenSwitchgear("6.6 kV", null,  8.0),
    SpenSwitchgear("11 kV",  22.4, 12.0),
    SpenSwitchgear("22 kV",  40.0, 25.0),
    SpenSwitchgear("33 kV",  56.0, 36.0),
)

/**
 * ENWL — core–core / core–earth test voltages (kV) with test notes.
 */
val enwlCableTests: List<EnwlCableTest> = listOf(
    EnwlCableTest("6.6 kV", 10.0,  pilc3p3kvValue, "DC, 1 min"),
    EnwlCableTest("11 kV",  17.0, 10.0, "DC, 1 min"),
    EnwlCableTest("33 kV",  null,  30.0, "30 kV DC or 30 kV VLF, core-earth, 1 min"),
    EnwlCableTest("132 kV", null,  80.0, "80 kV DC (oil-filled) or 132 kV AC/VLF 5 min — DC prohibited on polymeric"),
)

// ─── VIDAR reference table ────────────────────────────────────────────────────

val vidarTable: List<VidarTestRow> = listOf(
    VidarTestRow("IEC 62271-1",  3.6,  10.0,  14),
    VidarTestRow("ANSI C37.06",  4.76, 19.0,  20),
    VidarTestRow("IEC 62271-1",  7.2,  20.0,  25),
    VidarTestRow("ANSI C37.06",  8.25, 36.0,  40),
    VidarTestRow("IEC 62271-1",  12.0, 28.0,  40),
    VidarTestRow("ANSI C37.06",  15.0, 36.0,  40),
    VidarTestRow("ANSI C37.06",  15.5, 50.0,  60),
    VidarTestRow("IEC 62271-1",  17.5, 38.0,  40),
    VidarTestRow("IEC 62271-1",  24.0, 50.0,  60),
    VidarTestRow("ANSI C37.06",  25.8, 60.0,  60),
    VidarTestRow("ANSI C37.06",  27.0, 60.0,  60),
    VidarTestRow("IEC 62271-1",  36.0, 70.0,  60),
    VidarTestRow("ANSI C37.06",  38.0, 80.0,  60),
)

// ─── Helpers ──────────────────────────────────────────────────────────────────

/** Shown where a table holds no figure. */
const val NOT_GIVEN = "Not given"

/** kV with up to two decimals; whole values without a decimal part (11.0 -> "11"). */
fun kvStr(kv: Number): String =
    String.format(Locale.US, "%.2f", kv.toDouble()).trimEnd('0').trimEnd('.')

/** Energy in mJ with one decimal, a trailing ".0" dropped. */
fun nrg(mJ: Double): String = String.format(Locale.US, "%.1f", mJ).removeSuffix(".0")

/** Returns which IEEE 400.2 class row applies for a given operating (system nominal) voltage. */
fun ieeeClassFor(operatingKv: Double): VlfIeeeData? = when {
    // Branches are tested top to bottom and each bound is inclusive, so the first bound at or
    // above the voltage wins. For example, 3.3 maps to row 0, while 3.4 falls through to row 1.
    // Zero or negative input also lands on row 0.
    operatingKv <= 3.3  -> vlfIeeeTable[0] // 5 kV class
    operatingKv <= 6.6  -> vlfIeeeTable[1] // 8 kV class
    operatingKv <= 11.0 -> vlfIeeeTable[2] // 15 kV class
    // This band is wider than the nominal list: 20.0 and 22.0 both give row 3, whereas 22.1 and
    // 25.0 give row 4.
    operatingKv <= 22.0 -> vlfIeeeTable[3] // 25 kV class
    operatingKv <= 25.0 -> vlfIeeeTable[4] // 28 kV class
    operatingKv <= 33.0 -> vlfIeeeTable[5] // 35 kV class
    operatingKv <= 66.0 -> vlfIeeeTable[6] // 69 kV class
    // Only voltages above 132.0 reach the else branch and get null. NaN fails every comparison and
    // also yields null, so callers must handle a missing row.
    operatingKv <= 132.0 -> vlfIeeeTable[7] // 138 kV class
    else -> null
}

/** True when a VIDAR row is below the requirement threshold (>=36 kV rated). */
fun vidarBelowRequired(row: VidarTestRow): Boolean = row.ratedKv >= 36.0

/** True when a VIDAR row is rated below 12 kV (isolation note applies). */
fun vidarIsolationNote(row: VidarTestRow): Boolean = row.ratedKv < 12.0
