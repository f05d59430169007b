/*
 * Shows the Lookup tab: a chip row switches between a fixed AWG/kcmil-to-mm² table and three BS
 * 7671 rating tables. Each rating table reads three columns of a CableData table. Both kinds of
 * table are turned into rows of strings and drawn by one shared card with equal-width columns. The
 * rating rows are built once, when the file is first loaded, not on every composition.
 */
package com.qualemex.relayapp.ui.cables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

/**
 * AWG and kcmil sizes in mm² (ASTM B258: d = 0.005 in × 92^((36 − n) / 39); 1 kcmil = 0.5067 mm²),
 * each with the nearest IEC 60228 size by area.
 */
private val awgEntries = listOf(
    AwgEntry("18 AWG", "1.62", "0.823", 0.75),
    AwgEntry("16 AWG", "2.58", "1.31", 1.5),
    AwgEntry("14 AWG", "4.11", "2.08", 2.5),
    AwgEntry("12 AWG", "6.53", "3.31", 4.0),
    AwgEntry("10 AWG", "10.38", "5.26", 6.0),
    AwgEntry("8 AWG", "16.51", "8.37", 10.0),
    AwgEntry("6 AWG", "26.24", "13.3", 16.0),
    AwgEntry("4 AWG", "41.74", "21.2", 25.0),
    AwgEntry("3 AWG", "52.62", "26.7", 25.0),
    AwgEntry("2 AWG", "66.36", "33.6", 35.0),
    AwgEntry("1 AWG", "83.69", "42.4", 35.0),
    AwgEntry("1/0 AWG", "105.6", "53.5", 50.0),
    AwgEntry("2/0 AWG", "133.1", "67.4", 70.0),
    AwgEntry("3/0 AWG", "167.8", "85.0", 95.0),
    AwgEntry("4/0 AWG", "211.6", "107.2", 95.0),
    AwgEntry("250 kcmil", "250", "126.7", 120.0),
    AwgEntry("300 kcmil", "300", "152.0", 150.0),
    AwgEntry("350 kcmil", "350", "177.3", 185.0),
    AwgEntry("400 kcmil", "400", "202.7", 185.0),
    AwgEntry("500 kcmil", "500", "253.4", 240.0),
    AwgEntry("600 kcmil", "600", "304.0", 300.0),
    AwgEntry("750 kcmil", "750", "380.0", 400.0),
    AwgEntry("1000 kcmil", "1000", "506.7", 500.0),
)

/** Three columns of one Appendix 4 table, a row per size; "—" where the table has no value. */
private fun lookupRows(table: Map<Double, Map<String, Double>>, c1: String, c2: String, c3: String): List<LookupRow> =
    table.toSortedMap().map { (csa, r) ->
        fun cell(k: String) = r[k]?.let { formatCsa(it) } ?: "—"
        // Rows follow toSortedMap, so sizes run from smallest to largest. A size with no value in
        // a column shows "—" in that cell.
        LookupRow(formatCsa(csa), cell(c1), cell(c2), cell(c3))
    }

/** A rating lookup: chip label, title, column headings and rows. */
private class RatingLookup(val chip: String, val title: String, val headings: List<String>, val rows: List<LookupRow>)

/**
 * The column keys must match those in the CableData tables. A key the table lacks fills its whole
 * column with "—". The list order is also the chip order after "AWG".
 */
private val ratingLookups = listOf(
    RatingLookup("T&E", "Table 4D5 — flat twin & earth, PVC 70 °C (A)", listOf("mm²", "C clipped", "100", "103"), lookupRows(CableData.table4D5, "C", "100", "103")),
    RatingLookup("SWA PVC", "Table 4D4A — SWA 3/4-core, PVC 70 °C (A)", listOf("mm²", "C clipped", "E tray", "D buried"), lookupRows(CableData.table4D4A, "C34", "E34", "D34")),
    RatingLookup("SWA XLPE", "Table 4E4A — SWA 3/4-core, XLPE 90 °C (A)", listOf("mm²", "C clipped", "E tray", "D buried"), lookupRows(CableData.table4E4A, "C34", "E34", "D34")),
)

/** Size tables at a glance: AWG / kcmil against mm², and tabulated ratings per size. */
@Composable
fun QuickLookupTabContent() {
    val c = Bts.colors
    val teal = BtsAccents.teal.on(c)
    // 0 is the AWG table; 1.. are the rating lookups.
    var choice by remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        InfoCard(teal, "Quick lookup — AWG / kcmil conversions, and BS 7671 Appendix 4 current ratings It at the tables' reference conditions, before any correction.")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            (listOf("AWG") + ratingLookups.map { it.chip }).forEachIndexed { i, label ->
                ModeChip(label, choice == i, teal, Modifier.weight(1f)) { choice = i }
            }
        }
        // Example for the AWG table: 4 AWG is 21.2 mm², which lies closer to 25 than to 16, so its
        // last cell shows 25.
        if (choice == 0) {
            LookupCard(
                "AWG / kcmil → mm² (nearest IEC size)",
                listOf("Size", "kcmil", "mm²", "IEC mm²"),
                awgEntries.map { listOf(it.label, it.kcmil, it.mm2, formatCsa(it.iec)) },
                teal,
            )
        } else {
            // Chip i ≥ 1 maps to ratingLookups[i − 1], because chip 0 is the AWG table.
            val t = ratingLookups[choice - 1]
            LookupCard(t.title, t.headings, t.rows.map { listOf(it.csa, it.col1, it.col2, it.col3) }, teal)
        }
    }
}

@Composable
private fun LookupCard(title: String, headings: List<String>, rows: List<List<String>>, accent: Color) {
    val c = Bts.colors
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = c.card), border = BorderStroke(1.dp, c.border)) {
        Column(Modifier.padding(14.dp)) {
            Text(title, color = c.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
            // Every heading and every cell gets weight(1f), so columns line up as long as each row
            // has as many cells as there are headings.
            Row(Modifier.fillMaxWidth()) { headings.forEach { Text(it, color = accent, fontSize = 10.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)) } }
            // Each row has four cells to match the four headings.
            rows.forEach { r ->
                Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) { r.forEach { Text(it, color = c.textPrimary, fontSize = 12.sp, modifier = Modifier.weight(1f)) } }
            }
        }
    }
}
