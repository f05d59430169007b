/*
 * Lists the protection curve kinds, each paired with a readable label that shows its abbreviation
 * in parentheses.
 */
package com.qualemex.relayapp.calculations

enum class CurveType(val displayName: String) {
    STANDARD_INVERSE("Standard Inverse (SI)"),
    VERY_INVERSE("Very Inverse (VI)"),
    EXTREMELY_INVERSE("Extremely Inverse (EI)"),
    LONG_TIME_INVERSE("Long Time Inverse (LTI)"),
    DEFINITE_TIME("Definite Time (DT)"),
    RI("RI Curve (Electromechanical)")
}
