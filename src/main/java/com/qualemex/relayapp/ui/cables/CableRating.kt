/*
 * Holds the current-rating logic behind the Calcs tab. It maps a cable construction and insulation
 * to one of the CableData tables. It finds the column for the install method and core count, then
 * applies the ambient and grouping correction factors. resolve() runs the choices in a fixed
 * order, and each choice narrows the lists for the next. Any stale choice snaps to the first valid
 * entry. The result is a CableSelection that rating() and smallestSize() read from.
 */
package com.qualemex.relayapp.ui.cables

import com.qualemex.relayapp.ui.cables.CableInsulation.PVC_70
import com.qualemex.relayapp.ui.cables.CableInsulation.XLPE_90

/**
 * The Calcs tab's choices after each one is moved onto the list its earlier choices allow, with
 * the rating table, its column and the correction factors they select.
 */
internal data class CableSelection(
    val insulations: List<CableInsulation>,
    val insulation: CableInsulation,
    val effectiveInsulation: CableInsulation,
    val tableName: String,
    val table: Map<Double, Map<String, Double>>,
    val methods: List<InstallMethod>,
    val method: InstallMethod,
    val coreConfigs: List<CoreConfig>,
    val coreConfig: CoreConfig,
    /** Column code in [table]; null when the method has no column there. */
    val column: String?,
    val csas: List<Double>,
    val csa: Double,
    val ambient: Int,
    val group: Int,
    val ca: Double,
    val cg: Double,
)

/** BS 7671 Appendix 4 rules behind the Calcs tab, over the tables in [CableData]. */
internal object CableRating {

    /** The insulations [CableData] holds a table for, per construction. */
    fun insulationsFor(construction: CableConstruction): List<CableInsulation> = when (construction) {
        // Multi-core constructions offer both insulations. Single-core constructions offer only
        // XLPE, and flat twin & earth only PVC.
        CableConstruction.SWA_MULTI, CableConstruction.MULTI_NON_ARM -> listOf(PVC_70, XLPE_90)
        CableConstruction.SINGLE_NON_ARM, CableConstruction.SINGLE_AWA -> listOf(XLPE_90)
        CableConstruction.FLAT_TE -> listOf(PVC_70)
    }

    /** Table number and rows for a construction and the insulation it is rated as. */
    fun table(construction: CableConstruction, insulation: CableInsulation): Pair<String, Map<Double, Map<String, Double>>> = when (construction) {
        // Callers pass the effective insulation, so an XLPE cable on 70 °C terminals reads the PVC
        // table here.
        CableConstruction.SWA_MULTI -> if (insulation == PVC_70) "4D4A" to CableData.table4D4A else "4E4A" to CableData.table4E4A
        CableConstruction.MULTI_NON_ARM -> if (insulation == PVC_70) "4D2A" to CableData.table4D2A else "4E2A" to CableData.table4E2A
        CableConstruction.SINGLE_NON_ARM -> "4E1A" to CableData.table4E1A
        CableConstruction.SINGLE_AWA -> "4E3A" to CableData.table4E3A
        CableConstruction.FLAT_TE -> "4D5" to CableData.table4D5
    }

    /**
     * The short codes that make up the column keys inside the CableData tables.
     */
    private fun code(method: InstallMethod): String = when (method) {
        InstallMethod.METHOD_A -> "A"
        InstallMethod.METHOD_B -> "B"
        InstallMethod.METHOD_C -> "C"
        InstallMethod.METHOD_D -> "D"
        InstallMethod.METHOD_E -> "E"
        InstallMethod.METHOD_F_TREFOIL -> "F_TREF"
        InstallMethod.METHOD_F_FLAT -> "F_FLAT"
        InstallMethod.METHOD_G -> "G"
        InstallMethod.METHOD_100 -> "100"
        InstallMethod.METHOD_101 -> "101"
        InstallMethod.METHOD_102 -> "102"
        InstallMethod.METHOD_103 -> "103"
    }

    /**
     * The method's column: split by cores ("C2" / "C34") where the table splits it, else the plain
     * code; 4E3A has a single "F" column for both F layouts.
     */
    fun column(table: Map<Double, Map<String, Double>>, method: InstallMethod, core: CoreConfig): String? {
        val c = code(method)
        // The core-split key is tried first, then the plain code, then "F" for the F layouts.
        // Example: METHOD_F_TREFOIL with THREE_FOUR tries "F_TREF34", then "F_TREF", then "F".
        val candidates = listOf(c + if (core == CoreConfig.TWO) "2" else "34", c) + if (c.startsWith("F_")) listOf("F") else emptyList()
        // A key counts if any row holds it. A column present at only some sizes is still chosen,
        // and sizes without it are filtered out later.
        return candidates.firstOrNull { key -> table.values.any { key in it } }
    }

    /**
     * An empty list keeps the old value, so a list that offers nothing leaves the choice as it
     * was.
     */
    private fun <T> coerce(value: T, list: List<T>): T = if (list.isEmpty() || value in list) value else list.first()

    /**
     * Resolves every choice in order (insulation, method, cores, size, ambient, grouping), each
     * moved to the first member of its list when the list no longer holds it. Method D (buried)
     * takes no ambient or grouping factor.
     */
    fun resolve(
        construction: CableConstruction, insulation: CableInsulation, terminations90: Boolean,
        coreConfig: CoreConfig, method: InstallMethod, csa: Double, ambient: Int, group: Int,
    ): CableSelection {
        // Each step below depends only on values resolved before it. Changing this order would
        // read a stale table or method.
        val insulations = insulationsFor(construction)
        val ins = coerce(insulation, insulations)
        // 70 °C terminals hold an XLPE cable to the PVC ratings where the construction has them.
        val effective = if (ins == XLPE_90 && PVC_70 in insulations && !terminations90) PVC_70 else ins
        val (name, table) = table(construction, effective)
        // Offers a method only if at least one core configuration finds a column for it in this
        // table.
        val methods = InstallMethod.entries.filter { m -> CoreConfig.entries.any { column(table, m, it) != null } }
        val m = coerce(method, methods)
        // The core choice is offered only when the table splits this method's column by core
        // count. Otherwise the list is empty, coerce keeps the old core, and column() falls back
        // to the plain code.
        val cores = if (table.values.any { code(m) + "2" in it }) CoreConfig.entries.toList() else emptyList()
        val core = coerce(coreConfig, cores)
        val column = column(table, m, core)
        // Sorted ascending because smallestSize takes the first size that fits.
        val csas = if (column == null) emptyList() else table.filterValues { column in it }.keys.sorted()
        val ambients = if (effective == PVC_70) CableData.pvcAmbientFactors else CableData.xlpeAmbientFactors
        // The ambient list depends on the effective insulation, so switching to PVC ratings can
        // move the temperature to another list's first entry.
        val amb = coerce(ambient, ambients.keys.toList())
        val grp = coerce(group, CableData.groupingFactors.keys.toList())
        // For buried method D, both factors are forced to 1.0 whatever ambient and grouping hold.
        val buried = m == InstallMethod.METHOD_D
        return CableSelection(
            insulations, ins, effective, name, table, methods, m, cores, core, column, csas, coerce(csa, csas), amb, grp,
            ca = if (buried) 1.0 else ambients.getValue(amb),
            cg = if (buried) 1.0 else CableData.groupingFactors.getValue(grp),
        )
    }

    /** Iz = It × Ca × Cg for the selection's size, or null when the table has no such cell. */
    fun rating(s: CableSelection, csa: Double = s.csa): Double? = s.column?.let { s.table[csa]?.get(it) }?.let { it * s.ca * s.cg }

    /** The smallest size whose Iz is at least [ib], with that Iz; null when no size carries it. */
    fun smallestSize(s: CableSelection, ib: Double): Pair<Double, Double>? =
        s.csas.firstNotNullOfOrNull { csa -> rating(s, csa)?.takeIf { it >= ib }?.let { csa to it } }
}
