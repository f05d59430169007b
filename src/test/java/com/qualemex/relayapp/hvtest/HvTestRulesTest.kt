/*
 * Checks the kV-to-IEEE-class lookup at each class boundary and 0.01 kV above it.
 */
package com.qualemex.relayapp.hvtest

import com.qualemex.relayapp.ui.hvtest.ieeeClassFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HvTestRulesTest {
    /** Each bound is an inclusive upper limit of its class; above 132 kV no class applies. */
    @Test fun ieeeClassAtTheBounds() {
        val cases = listOf(
            3.3 to 5, 3.31 to 8, 6.6 to 8, 6.61 to 15, 11.0 to 15, 11.01 to 25, 22.0 to 25,
            22.01 to 28, 25.0 to 28, 25.01 to 35, 33.0 to 35, 33.01 to 69, 66.0 to 69, 66.01 to 138, 132.0 to 138,
        )
        // Each kV value is also used as the assertion message, so a failure names the voltage.
        cases.forEach { (kv, cls) -> assertEquals("$kv kV", cls, ieeeClassFor(kv)?.classKv) }
        assertNull(ieeeClassFor(132.01))
    }
}
