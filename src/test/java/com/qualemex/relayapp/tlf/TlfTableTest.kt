/*
 * Checks the TLF table's lookup and derived currents. findTlfData returns a row for a voltage
 * label, kVA and CT ratio, or null when none exists. Each row's full-load current and its current
 * in the TLF come from the rating and the ratio. The table holds rows for 11 kV and 6.6 kV only,
 * leaves out CTs rated below full load, and tags those under 1.5 × full load with
 * CT_OVERLOAD_NOTE.
 */
package com.qualemex.relayapp.tlf

import com.qualemex.relayapp.ui.tlf.CT_OVERLOAD_NOTE
import com.qualemex.relayapp.ui.tlf.findTlfData
import com.qualemex.relayapp.ui.tlf.kvLabel
import com.qualemex.relayapp.ui.tlf.tlfTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TlfTableTest {
    @Test fun computedFields() {
        // !! fails the test at once if the row is missing.
        val d = findTlfData("11 kV", 500, "100/5")!!
        assertEquals(26.243, d.primaryFlcA, 0.001)      // 500 / (√3 · 11)
        assertEquals(1.312, d.currentInTlfA, 0.001)     // × 5 / 100
        assertTrue(d.isCalculated)
        assertNull(d.tlfRatingA)                        // not given
        assertEquals("", d.notes)
        val low = findTlfData("6.6 kV", 200, "200/5")!!
        // 200 / (√3 · 6.6) = 17.495 A; × 5 / 200 = 0.437 A.
        assertEquals(17.495, low.primaryFlcA, 0.001)
        assertEquals(0.437, low.currentInTlfA, 0.001)
    }

    @Test fun lookupRowsAndGaps() {
        // Labels come out in table order, 11 kV rows first.
        assertEquals(listOf("11 kV", "6.6 kV"), tlfTable.map { kvLabel(it.voltageKv) }.distinct())
        // A CT whose rated primary is below the full-load current has no row.
        assertNull(findTlfData("11 kV", 1000, "50/5"))      // 52.5 A > 50 A
        assertNull(findTlfData("6.6 kV", 800, "50/5"))      // 70.0 A
        assertNull(findTlfData("6.6 kV", 1000, "50/5"))     // 87.5 A
        // 37 rows remain once the gaps are left out.
        assertEquals(37, tlfTable.size)
        assertNotNull(findTlfData("11 kV", 800, "50/5"))    // 42.0 A
        // Rows whose CT has less than 1.5 × full-load current carry the warning.
        assertEquals(CT_OVERLOAD_NOTE, findTlfData("11 kV", 800, "50/5")!!.notes)
        // 87.5 A × 1.5 = 131.2 A, which is above a 100 A primary.
        assertEquals(CT_OVERLOAD_NOTE, findTlfData("6.6 kV", 1000, "100/5")!!.notes)
        assertEquals("", findTlfData("6.6 kV", 1000, "150/5")!!.notes)  // 131.2 A < 150 A
        // 33 kV has no rows at all.
        assertNull(findTlfData("33 kV", 500, "100/5"))
    }
}
