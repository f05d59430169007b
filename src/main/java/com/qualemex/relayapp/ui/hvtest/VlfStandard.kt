/*
 * Lists the voltage schedules the tool covers, each carrying a display name and a text naming its
 * source document.
 */
package com.qualemex.relayapp.ui.hvtest

/** Network operators + international standards covered by the tool. */
enum class VlfStandard(val displayName: String, val docName: String) {
    NPG ("NPG (Northern Powergrid)",    "NSP/003/002 v1.0 (2016)"),
    UKPN("UKPN (UK Power Networks)",    "ECP 11-0006 v13.0 (Aug 2025)"),
    SPEN("SPEN (SP Energy Networks)",   "SUB-02-613 Issue 2 (2013)"),
    ENWL("ENWL (Electricity North West)","CP319 Issue 3 (Jul 2025)"),
    /**
     * The document text marks this entry as only partly covered.
     */
    SSEN("SSEN (Scottish & Southern)",  "PR-NET-OSM-065 (2023) — partial"),
    /**
     * No public schedule exists here, so coverage is partial.
     */
    NGED("NGED (ex-WPD)",               "No public schedule — partial"),
    IEEE("IEEE 400.2-2024",             "Table 3, sinusoidal VLF"),
    IEC ("IEC 60502-2:2014+A1",         "Clause 20 after-installation"),
}
