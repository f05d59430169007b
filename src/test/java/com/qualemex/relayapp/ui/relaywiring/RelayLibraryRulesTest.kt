/*
 * Exercises RelayLibrary and DdbLibrary directly, with no Android runner, against the sample
 * library read from disk. Each test instance reads index.json once and feeds the same text to both
 * parsers, so the pack index and the DDB families come from one file. The pack helper reads a
 * pack.json afresh on every call. The tests check model detection, the choice of wiring option,
 * software code extraction, pin and DDB filtering, and whole-pack search.
 */
package com.qualemex.relayapp.ui.relaywiring

import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** RelayLibrary / DdbLibrary rules on the sample library in stubs/www/relaylib. */
class RelayLibraryRulesTest {
    /**
     * The path is relative to the working directory, so the tests must run with the module root as
     * the current directory.
     */
    private val lib = File("stubs/www/relaylib")
    private val indexText = File(lib, "index.json").readText()
    private val index = RelayLibrary.parseIndex(indexText)
    private val families = DdbLibrary.parseFamilies(JSONObject(indexText))
    private fun pack(id: String) = RelayLibrary.Pack(id, JSONObject(File(lib, "$id/pack.json").readText()))

    @Test fun modelDetection() {
        assertEquals("XR100", RelayLibrary.detectPack(index, "xr100 25b")?.id)
        assertEquals("P901", RelayLibrary.detectPack(index, "P901B1A000M51A")?.id)
        // A P902 model matches no relay pack, yet the P90x DDB family still claims it, even in
        // lower case with a space.
        assertNull(RelayLibrary.detectPack(index, "P902B1A000M60A"))
        assertEquals("P90x", DdbLibrary.detect(families, "p902 b1a000m60a")?.id)
        assertNull(DdbLibrary.detect(families, "P90"))
        // The model picks the wiring option; a pack with one option and no option field needs none.
        val xr100 = pack("XR100")
        assertEquals("2", RelayLibrary.ioOf(xr100, "XR10025B"))
        assertNull(RelayLibrary.ioOf(xr100, ""))
        assertEquals("A", RelayLibrary.ioOf(pack("XR200"), ""))
        // XR1003 decodes with only its first row passing, and valid comes out false.
        val bad = RelayLibrary.decode(xr100, "XR1003")
        assertEquals(false, bad.valid)
        assertEquals(listOf(true, false, false, false), bad.rows.map { it.ok })
        assertEquals("P901", DdbLibrary.modelKey(families[0], "p901b1a000m51a"))
        assertNull(DdbLibrary.modelKey(families[0], "XR10025B"))
    }

    @Test fun softwareCodeForms() {
        assertEquals(DdbLibrary.Code("51", "Software Ref."), DdbLibrary.softwareCode("P54x____1__051_K"))
        assertEquals(DdbLibrary.Code("60", "model number"), DdbLibrary.softwareCode("P901B1A000M60A"))
        // Surrounding spaces are trimmed and the result is upper-cased, so a bare two-character
        // input is taken as the code itself.
        assertEquals(DdbLibrary.Code("B9", "software code"), DdbLibrary.softwareCode(" b9 "))
        // Too short for a Software Ref. and not two characters: no code.
        assertNull(DdbLibrary.softwareCode("AB_C"))
        assertNull(DdbLibrary.softwareCode(""))
    }

    @Test fun filterPins() {
        val option2 = pack("XR100").ioOptions.first { it.option == "2" }
        val pins = option2.blocks.flatMap { it.terminals }
        assertEquals(listOf("A1", "A2", "A3", "A4"), RelayLibrary.filterPins(pins, "ct", "").map { it.pin })
        assertEquals(listOf("C3"), RelayLibrary.filterPins(pins, "all", "c3").map { it.pin })
        // A query matches descriptions as well as pin names: relay 1 finds both C3 and C4.
        assertEquals(listOf("C3", "C4"), RelayLibrary.filterPins(pins, "all", "relay 1").map { it.pin })
        assertEquals(listOf("B3"), RelayLibrary.filterPins(pins, "watchdog", "healthy").map { it.pin })
        assertEquals(listOf("D1", "D2"), RelayLibrary.filterPins(pins, "opto", "d").map { it.pin })
    }

    @Test fun filterDdb() {
        val p = pack("XR100")
        assertEquals(5, RelayLibrary.filterDdb(p, "", false).size)
        assertEquals(listOf(32), RelayLibrary.filterDdb(p, "DDB#32", false).map { it.n })
        // A number matches the row number only, never text that holds it.
        assertEquals(emptyList<Int>(), RelayLibrary.filterDdb(p, "9", false).map { it.n })
        assertEquals(listOf(32, 40), RelayLibrary.filterDdb(p, "opto", false).map { it.n })
        // The true flag narrows the two opto matches, rows 32 and 40, to row 32 alone.
        assertEquals(listOf(32), RelayLibrary.filterDdb(p, "opto", true).map { it.n })
    }

    @Test fun searchPack() {
        val p = pack("XR100")
        val watchdog = RelayLibrary.searchPack(p, "watchdog")
        // Four terminal hits, two with argument 1 and two with argument 2, all pointing at the
        // wiring tab.
        assertEquals(listOf("1", "1", "2", "2"), watchdog.map { it.arg })
        assertTrue(watchdog.all { it.tab == RelayLibrary.Tab.WIRING && it.kind == "Terminal" })
        val hw = RelayLibrary.searchPack(p, "20te").single()
        // Hit is compared by value, so all four of its values must match.
        assertEquals(RelayLibrary.Hit("Hardware", "case / width", "20TE (sample)", RelayLibrary.Tab.HARDWARE), hw)
        assertEquals(RelayLibrary.Tab.DECODER, RelayLibrary.searchPack(p, "110-250").single().tab)
        assertEquals(RelayLibrary.Tab.NOTES, RelayLibrary.searchPack(p, "wiring notes").single().tab)
        val trip = RelayLibrary.searchPack(p, "trip").single()
        assertEquals(RelayLibrary.Tab.DDB to "64", trip.tab to trip.arg)
        assertTrue(RelayLibrary.searchPack(p, "  ").isEmpty())
    }
}
