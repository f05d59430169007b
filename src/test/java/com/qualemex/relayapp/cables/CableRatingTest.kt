/*
 * Checks the selection that CableRating.resolve builds: the table, the column and the offered
 * lists, the ambient and grouping factors, the rating and the smallest-size search. It also checks
 * how a choice missing from a new list is replaced. Every case goes through sel, whose defaults
 * form one full selection, so each call changes only the fields it names.
 */
package com.qualemex.relayapp.cables

import com.qualemex.relayapp.ui.cables.CableConstruction
import com.qualemex.relayapp.ui.cables.CableConstruction.FLAT_TE
import com.qualemex.relayapp.ui.cables.CableConstruction.MULTI_NON_ARM
import com.qualemex.relayapp.ui.cables.CableConstruction.SINGLE_AWA
import com.qualemex.relayapp.ui.cables.CableConstruction.SINGLE_NON_ARM
import com.qualemex.relayapp.ui.cables.CableConstruction.SWA_MULTI
import com.qualemex.relayapp.ui.cables.CableInsulation
import com.qualemex.relayapp.ui.cables.CableInsulation.PVC_70
import com.qualemex.relayapp.ui.cables.CableInsulation.XLPE_90
import com.qualemex.relayapp.ui.cables.CableRating
import com.qualemex.relayapp.ui.cables.CoreConfig
import com.qualemex.relayapp.ui.cables.CoreConfig.THREE_FOUR
import com.qualemex.relayapp.ui.cables.CoreConfig.TWO
import com.qualemex.relayapp.ui.cables.InstallMethod
import com.qualemex.relayapp.ui.cables.InstallMethod.METHOD_A
import com.qualemex.relayapp.ui.cables.InstallMethod.METHOD_C
import com.qualemex.relayapp.ui.cables.InstallMethod.METHOD_D
import com.qualemex.relayapp.ui.cables.InstallMethod.METHOD_E
import com.qualemex.relayapp.ui.cables.InstallMethod.METHOD_F_FLAT
import com.qualemex.relayapp.ui.cables.InstallMethod.METHOD_F_TREFOIL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The Calcs tab's rating rules (plain JUnit). */
class CableRatingTest {
    /**
     * Defaults are XLPE SWA multicore on 90 °C terminals, 3/4 cores, method C, 95 mm², 30 °C and
     * one circuit. The resolved selection carries both the offered lists and the choices, which
     * may have been replaced.
     */
    private fun sel(
        construction: CableConstruction = SWA_MULTI, insulation: CableInsulation = XLPE_90, t90: Boolean = true,
        core: CoreConfig = THREE_FOUR, method: InstallMethod = METHOD_C, csa: Double = 95.0, ambient: Int = 30, group: Int = 1,
    ) = CableRating.resolve(construction, insulation, t90, core, method, csa, ambient, group)

    @Test fun tableAndColumnChoice() {
        // The column joins the method letter and the core count: method C with 3/4 cores gives
        // C34, and method E with two cores gives E2.
        with(sel()) { assertEquals("4E4A" to "C34", tableName to column) }
        with(sel(core = TWO, method = METHOD_E)) { assertEquals("4E4A" to "E2", tableName to column) }
        // XLPE on 70 °C terminals is rated from the PVC table, where one exists.
        with(sel(t90 = false)) { assertEquals(PVC_70 to "4D4A", effectiveInsulation to tableName) }
        // Non-armoured multicore PVC has a plain C column and an empty core list, so cores do not
        // split its columns.
        with(sel(MULTI_NON_ARM, PVC_70)) { assertEquals(Triple("4D2A", "C", emptyList<CoreConfig>()), Triple(tableName, column, coreConfigs)) }
        // Non-armoured multicore XLPE is offered method A only.
        with(sel(MULTI_NON_ARM)) { assertEquals(listOf(METHOD_A), methods) }
        // FLAT_TE offers PVC_70 alone; on 70 °C terminals it reads table 4D5, column C.
        with(sel(FLAT_TE, t90 = false)) { assertEquals(Triple(listOf(PVC_70), "4D5", "C"), Triple(insulations, tableName, column)) }
        // Single-core: XLPE only, whatever the terminals; F layouts are not split by cores.
        with(sel(SINGLE_NON_ARM, t90 = false, method = METHOD_F_FLAT)) { assertEquals(Triple(XLPE_90, "4E1A", "F_FLAT"), Triple(effectiveInsulation, tableName, column)) }
        // Outside the F layouts, single-core columns keep the core split: two cores in method C
        // give C2.
        with(sel(SINGLE_NON_ARM, core = TWO)) { assertEquals("C2", column) }
        // SINGLE_AWA in trefoil reads table 4E3A, column F.
        with(sel(SINGLE_AWA, method = METHOD_F_TREFOIL)) { assertEquals("4E3A" to "F", tableName to column) }
    }

    @Test fun correctionFactors() {
        val s = sel(ambient = 40, group = 3)
        // At 40 °C XLPE takes 0.91, and three grouped circuits take 0.70. The rating multiplies
        // the table's 289 A by both: 184.093 A.
        assertEquals(0.91 to 0.70, s.ca to s.cg)
        assertEquals(289.0 * 0.91 * 0.70, CableRating.rating(s)!!, 1e-9)
        // The ambient table follows the insulation the cable is rated as.
        assertEquals(0.87, sel(t90 = false, ambient = 40).ca, 0.0)
    }

    /**
     * Method D sets both factors to 1.0 whatever the ambient and the grouping, so the rating is
     * the table value, 197 A.
     */
    @Test fun buriedMethodSkipsAirCorrections() {
        val s = sel(method = METHOD_D, ambient = 40, group = 3)
        assertEquals(1.0 to 1.0, s.ca to s.cg)
        assertEquals(197.0, CableRating.rating(s)!!, 0.0)
    }

    @Test fun sizeSearch() {
        // smallestSize returns the first size that reaches the current, with its rating: in 4E4A
        // C34, 35 mm² carries 154 A, which is at least 150 A.
        assertEquals(35.0 to 154.0, CableRating.smallestSize(sel(), 150.0))
        // On 70 °C terminals the PVC table 4D4A is used, and it needs 50 mm², which carries 151 A.
        assertEquals(50.0 to 151.0, CableRating.smallestSize(sel(t90 = false), 150.0))
        // Corrections push the choice up: 50 mm² gives 187 × 0.91 × 0.70 = 119.1 A, 70 mm² 151.6 A.
        assertEquals(70.0, CableRating.smallestSize(sel(ambient = 40, group = 3), 150.0)!!.first, 0.0)
        // No size in the resolved column reaches 674 A, so the search returns null.
        assertNull(CableRating.smallestSize(sel(), 674.0))
    }

    /**
     * Each case checks the resolved field, not the argument passed in, because resolve replaces
     * any choice that its new lists do not hold.
     */
    @Test fun choicesMoveOntoTheirNewLists() {
        // A size the new table lacks moves to its first size (4E1A has no 1 mm² row; 4D4A none at 1000).
        assertEquals(1.5, sel(SINGLE_NON_ARM, csa = 1.0).csa, 0.0)
        // 2.5 mm² single-core XLPE is a size of 4E1A's own: kept, and rated from its row.
        assertEquals(34.0, CableRating.rating(sel(SINGLE_NON_ARM, core = TWO, csa = 2.5))!!, 0.0)
        // With the defaults, 1000 mm² is not kept either and falls to 1.5 mm².
        assertEquals(1.5, sel(csa = 1000.0).csa, 0.0)
        // 400 mm² has no D column.
        assertEquals(1.5, sel(method = METHOD_D, csa = 400.0).csa, 0.0)
        // SINGLE_AWA is offered XLPE only, so a PVC choice becomes XLPE_90; FLAT_TE turns XLPE
        // into PVC_70 in the same way.
        assertEquals(XLPE_90, sel(SINGLE_AWA, PVC_70).insulation)
        assertEquals(PVC_70, sel(FLAT_TE, XLPE_90).insulation)
        // SINGLE_AWA does not take method E, which is replaced by C.
        assertEquals(METHOD_C, sel(SINGLE_AWA, method = METHOD_E).method)
        // 65 °C is on the XLPE list only: rated as PVC, it moves to 25 °C and that factor applies.
        with(sel(t90 = false, ambient = 65)) { assertEquals(25 to 1.03, ambient to ca) }
        // Ten grouped circuits is not on the list, so it becomes one circuit with a factor of 1.0.
        assertEquals(1 to 1.0, sel(group = 10).let { it.group to it.cg })
        // No core split: the choice is kept, as no list holds it.
        assertEquals(TWO, sel(FLAT_TE, core = TWO).coreConfig)
    }
}
