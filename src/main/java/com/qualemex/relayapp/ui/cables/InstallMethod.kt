/*
 * Fixes the set of cable installation methods, each constant carrying the label shown for it;
 * ordinal and values() order follow declaration order, so reordering constants changes both.
 */
package com.qualemex.relayapp.ui.cables

/** Cable installation methods with their display names. */
enum class InstallMethod(val displayName: String) {
    METHOD_A("A – Conduit in insulated wall"),
    METHOD_B("B – Conduit/trunking on wall"),
    METHOD_C("C – Clipped direct to surface"),
    METHOD_D("D – Buried direct / in ducts"),
    METHOD_E("E – Free air / perforated tray"),
    /**
     * The two F constants share the letter in their labels and differ only in the text after the
     * dash.
     */
    METHOD_F_TREFOIL("F – Free air, trefoil touching"),
    METHOD_F_FLAT("F – Free air, flat touching"),
    METHOD_G("G – Free air, spaced ≥1 dia"),
    METHOD_100("100 – Ceiling, <100mm insulation"),
    METHOD_101("101 – Ceiling, >100mm insulation"),
    METHOD_102("102 – Stud wall, touching surface"),
    METHOD_103("103 – Stud wall, not touching"),
}
