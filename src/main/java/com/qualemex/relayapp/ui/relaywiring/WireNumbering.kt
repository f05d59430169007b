/*
 * Holds the wire numbering reference as constant data that is read, not computed. Each Group pairs
 * a title with its function Letters and one free-text string of number ranges. RULES lists the
 * cross-cutting conventions as plain sentences. The ranges are display text rather than parsed
 * numbers, so a caller cannot look up which range a wire number falls in. GROUPS and RULES are
 * built once, when the object is first accessed, and are exposed as read-only lists whose order is
 * the display order.
 */
package com.qualemex.relayapp.ui.relaywiring

/**
 * British wire / circuit numbering scheme, per EA TS 50-19 Table 1 (the ENA
 * re-issue of BEBS S12): the function letters grouped as the standard presents
 * them, the number ranges for each group, and the conventions that apply across
 * the standard.
 */
object WireNumbering {

    /**
     * One function letter and its meaning. letter is a String, not a Char, and nothing checks that
     * it is a single character or unique across groups. Being a data class, two Letters with the
     * same text compare equal.
     */
    data class Letter(val letter: String, val function: String)
    /**
     * numbers is one formatted string with ranges separated by middle dots. The current
     * transformer and reference voltage groups both take their text from NUMBERS_AC, so changing
     * that constant changes both groups.
     */
    data class Group(val title: String, val letters: List<Letter>, val numbers: String)

    // Number ranges shared by the current transformer and reference voltage groups.
    private const val NUMBERS_AC =
        "10–29 L1 (red) phase · 30–49 L2 (yellow) phase · 50–69 L3 (blue) phase · " +
            "70–89 residual circuits and neutral CTs · 90 earth wires connected directly to the earth bar · " +
            "91–99 test windings (normally inoperative)"

    /**
     * Citation text for where the table comes from. None of the data in GROUPS or RULES is derived
     * from or checked against it.
     */
    const val SOURCE =
        "EA TS 50-19 Table 1 (ENA re-issue of BEBS S12, 1964), as reproduced in ABB Commissioning Notes p.151; Bayliss T&D s.2.4.2."

    /** Function letter → function, grouped as the standard presents them. */
    val GROUPS: List<Group> = listOf(
        Group(
            "Current transformer circuits",
            listOf(
                Letter("A", "Current transformers for primary protection, excluding overcurrent"),
                Letter("B", "Current transformers for busbar protection"),
                Letter("C", "Current transformers for overcurrent protection (including combined earth-fault protection) and instruments"),
                Letter("D", "Current transformers for metering and voltage control"),
            ),
            NUMBERS_AC,
        ),
        Group(
            "Reference voltage (VT) circuits",
            listOf(
                Letter("E", "Reference voltage for instruments, metering and protection"),
                Letter("F", "Reference voltage for voltage control"),
                Letter("G", "Reference voltage for synchronising"),
            ),
            NUMBERS_AC,
        ),
        Group(
            "Supplies",
            listOf(
                Letter("H", "a.c. and a.c./d.c. supplies"),
                Letter("J", "d.c. supplies"),
            ),
            "1–69 switchgear and generators · 70–99 transformers",
        ),
        Group(
            "Control, alarms and indication",
            listOf(
                Letter("K", "Closing and tripping control circuits"),
                Letter("L", "Alarms and indication initiated by auxiliary switches and relay contacts " +
                    "(excluding those for remote selective control and for general indication equipment)"),
            ),
            "Any number from 1 upwards",
        ),
        Group(
            "Auxiliary and control motors",
            listOf(
                Letter("M", "Auxiliary and control motor devices, e.g. governor motor, rheostat motor, " +
                    "generator AVR control, spring-charging motors, transformer cooler motor control, " +
                    "motors for isolator operation"),
            ),
            "1–19 switchgear · 20–69 generators · 70–99 transformers",
        ),
        Group(
            "Tap change",
            listOf(
                Letter("N", "Tap change control, including AVC, tap position and progress indications"),
            ),
            "Any number from 1 upwards",
        ),
    )

    /** Conventions that apply across the standard. */
    val RULES: List<String> = listOf(
        "d.c. circuits: odd numbers are the positive wires, even numbers the negative wires.",
        "British practice identifies a wire by its wire number, not by a terminal number. " +
            "The number changes at every contact, coil or lamp, and every branch directly " +
            "connected together carries the same number.",
        "The standard table has no letter I.",
    )
}
