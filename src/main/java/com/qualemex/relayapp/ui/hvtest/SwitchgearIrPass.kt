/*
 * Each threshold is stored as text holding the > sign and its unit, not as a number.
 */
package com.qualemex.relayapp.ui.hvtest

/** Insulation-resistance pass criteria. */
object SwitchgearIrPass {
    const val NON_ISOLATABLE_PH_PH = "> 1 GΩ"
    const val NON_ISOLATABLE_PH_E = "> 500 MΩ"
    const val NON_ISOLATABLE_ALL_IN = "> 150 MΩ"
    /**
     * Each isolatable limit is higher than the matching non-isolatable one above.
     */
    const val ISOLATABLE_PH_PH = "> 4 GΩ"
    const val ISOLATABLE_PH_E = "> 2 GΩ"
    const val ISOLATABLE_ALL_IN = "> 1 GΩ"
}
