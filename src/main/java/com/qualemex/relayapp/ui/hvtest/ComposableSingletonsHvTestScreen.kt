package com.qualemex.relayapp.ui.hvtest

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each lambda is created once and holds only fixed strings, so every use renders the same rows
 * without capturing screen state.
 */
internal object ComposableSingletonsHvTestScreen {
    /**
     * Only the first row is highlighted; it carries the test voltage and duration.
     */
    val lambda1: @Composable ColumnScope.() -> Unit = {
        ResultRow("New cables", "5kV DC · 1 min", highlighted = true)
        ResultRow("Max leakage", "10 mA")
        ResultRow("Return to service", "5kV (20/22 & 33 kV only)")
        ResultRow("Source", "ECP 11-0006 v13.0 Table 5-3")
    }
    val lambda2: @Composable ColumnScope.() -> Unit = {
        ResultRow("New cables", "10kV DC · 1 min", highlighted = true)
        ResultRow("Max leakage", "10 mA")
        ResultRow("Return to service", "5kV (132 kV)")
        ResultRow("Source", "ECP 11-0006 v13.0 Table 5-8")
    }
    /**
     * No row here is highlighted, unlike the cable voltage cards.
     */
    val lambda3: @Composable ColumnScope.() -> Unit = {
        ResultRow("Test", "5kV IR · 1 min")
        ResultRow("Application", "Copper screen wires to earth electrode")
        ResultRow("When", "After laying/backfill, before jointing")
        ResultRow("Source", "SUB-02-613 §11.2.2")
    }
    val lambda4: @Composable ColumnScope.() -> Unit = {
        ResultRow("New cables", "10kV DC · 1 min", highlighted = true)
        ResultRow("Maintenance", "5kV DC · 1 min")
        ResultRow("Source", "CP319 i3 / ENA ER C55/6 (2022)")
    }
    /**
     * Rows are identical to lambda4, but the two are separate values, so editing one leaves the
     * other unchanged.
     */
    val lambda5: @Composable ColumnScope.() -> Unit = {
        ResultRow("New cables", "10kV DC · 1 min", highlighted = true)
        ResultRow("Maintenance", "5kV DC · 1 min")
        ResultRow("Source", "CP319 i3 / ENA ER C55/6 (2022)")
    }
    val lambda6: @Composable ColumnScope.() -> Unit = {
        ResultRow("Test Voltage", "5kV DC")
        ResultRow("When", "Before and after AC test")
        ResultRow("Source", "ECP 11-0006 v13.0 §6")
    }
    val lambda7: @Composable ColumnScope.() -> Unit = {
        ResultRow("Secondary winding", "500V IR · 1 min", highlighted = true)
        ResultRow("Source", "SUB-02-613 Issue 2")
    }
    val lambda8: @Composable ColumnScope.() -> Unit = {
        ResultRow("Test Voltage", "500V DC", highlighted = true)
        ResultRow("Application", "LV winding to earth")
        ResultRow("Source", "NSP §3.9.2 / §3.4.3.2")
    }
    /**
     * The icon has a null content description, so screen readers rely on the "Open VIDAR" text
     * alone.
     */
    val lambda9: @Composable RowScope.() -> Unit = {
        Text("Open VIDAR", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.width(8.dp))
        Icon(Icons.AutoMirrored.Filled.ArrowForward, null, modifier = Modifier.size(16.dp))
    }
}
