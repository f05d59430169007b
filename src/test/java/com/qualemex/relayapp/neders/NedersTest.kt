/*
 * Unit checks of Neders' pure functions on the stub archive read from disk. parse builds the
 * records, the makers with their types, the counts and seeAlso. search matches query terms against
 * record values, and locate finds the maker and type a record is filed under. A type's record list
 * holds indices into recs, which is how counts, restrictedCount and locate connect the two.
 */
package com.qualemex.relayapp.neders

import com.qualemex.relayapp.ui.neders.Neders
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** Neders.parse, search and locate on the archive the stubs/ server serves. */
class NedersTest {
    /**
     * The path is relative to the working directory the tests run in.
     */
    private val a = Neders.parse(File("stubs/www/nd-7f3a91c25e/neders.json").readText())

    /**
     * Keeps only each hit's ref, in result order.
     */
    private fun refs(q: String, limit: Int = 150) = Neders.search(a, q, limit).map { it.ref }

    @Test fun parse() {
        assertEquals("2024-01-01", a.built)
        assertEquals(8, a.recs.size)
        assertEquals(listOf("Acme Switchgear", "Borealis Electric", "All manufacturers (generic)"), a.makers.map { it.name })
        val rmu = a.makers[0].types[1]
        assertEquals("Ring main unit|RM-3", Neders.typeKey(rmu))
        // These are indices into a.recs, not refs.
        assertEquals(listOf(1, 2, 3), rmu.recs)
        assertEquals(5, a.makers[0].count)
        assertEquals(mapOf("Acme Switchgear" to listOf("Borealis Electric")), a.seeAlso)
        // SOP is always restricted; any other type only with an "or" field.
        assertEquals(listOf(true, true, false, false, true, false, true, false), a.recs.map { it.restricted })
        // The record types for indices 1–3, one of each.
        assertEquals(mapOf("DIN" to 1, "NEDER" to 1, "Defect" to 1), a.counts(rmu.recs))
        assertEquals(1, a.restrictedCount(rmu.recs))

        // "seeAlso", "built" and "source" are optional; "recs", "makers" and a type's "r" are not.
        val bare = Neders.parse("""{"recs":[{"t":"DIN"}],"makers":[{"n":"M","types":[{"c":"C","m":"X","r":[0]}]}]}""")
        assertTrue(bare.seeAlso.isEmpty() && bare.built.isEmpty())
        // No recs, no makers, or a type without "r": each case must throw JSONException rather
        // than return a partial archive.
        for (bad in listOf("""{"makers":[]}""", """{"recs":[]}""", """{"recs":[],"makers":[{"n":"M","types":[{"c":"C"}]}]}""")) {
            assertTrue(runCatching { Neders.parse(bad) }.exceptionOrNull() is JSONException)
        }
    }

    @Test fun search() {
        // Terms are ANDed, case-insensitive; results by TYPES order, then newest first.
        assertEquals(listOf("SOP-0001"), refs("BREAKER trip"))
        // Every record contains "sample"; limit keeps the first n of this order.
        assertEquals(listOf("SOP-0001", "DIN/2022/005", "DIN-0002", "NED-0007", "NED-0003", "DEF-0004", "DEF-0006", "DEF-0008"), refs("sample"))
        assertEquals(listOf("SOP-0001", "DIN/2022/005"), refs("sample", limit = 2))
        // A blank query yields nothing rather than everything.
        assertEquals(emptyList<String>(), refs("   "))
        // Values only: a key name matches nothing, and "/" matches as written.
        assertEquals(emptyList<String>(), refs("ev"))
        assertEquals(listOf("DIN/2022/005", "DEF-0006"), refs("11/33kv"))
        // A lower-case query still matches the upper-case ref.
        assertEquals(listOf("DIN/2022/005"), refs("din/2022"))
    }

    @Test fun locate() {
        // A record under two types reports the first; a record under none gives null.
        assertEquals("Acme Switchgear" to "Circuit breaker|VX-12", Neders.locate(a, 1))
        assertEquals("All manufacturers (generic)" to "Cable joint|Any", Neders.locate(a, 6))
        // With no makers, record 0 has no type to report.
        assertNull(Neders.locate(Neders.parse("""{"recs":[{"t":"SOP"}],"makers":[]}"""), 0))
    }
}
