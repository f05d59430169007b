/*
 * Shows a fault-protection selector: a chip row sets a ProtectionType, and an animated section
 * below draws the content for that type. The voltage, transformer and CT option lists are built
 * once from tlfTable, and each selection starts at its list's first entry. On every recomposition
 * the row for the current selection is looked up with findTlfData. That row, the option lists and
 * the MutableState holders themselves go to TlfProtectionContent, so the content can change the
 * selections. All state is held with remember, so it resets when the screen leaves composition.
 */
package com.qualemex.relayapp.ui.tlf

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons

/**
 * TLF selector: phase fault shows the table row for the chosen voltage, transformer and CT ratio;
 * earth fault shows its own cards.
 */
@Composable
fun TlfScreen(onBack: () -> Unit) {
    val pal = Bts.colors
    val blue = BtsAccents.blue.on(pal)
    // The options come from the table, so every option appears in at least one row.
    val voltageOptions = remember { tlfTable.map { kvLabel(it.voltageKv) }.distinct() }
    val txOptions = remember { tlfTable.map { it.txRatingKva }.distinct().sorted() }
    // CT ratios are ordered by their primary as an integer, so "50/5" comes before "100/5", where
    // a plain string sort would put "100/5" first. Every ratio must start with a whole number
    // before the slash, or toInt throws.
    val ctOptions = remember { tlfTable.map { it.ctRatio }.distinct().sortedBy { it.substringBefore('/').toInt() } }

    val protection = remember { mutableStateOf(ProtectionType.PHASE_FAULT) }
    // first() needs a non-empty table. The opening choice of 11 kV, 200 kVA and 50/5 always has a
    // row, because its 10.5 A full-load current is below 50 A.
    val selectedVoltage = remember { mutableStateOf(voltageOptions.first()) }
    val voltageExpanded = remember { mutableStateOf(false) }
    val selectedTx = remember { mutableStateOf(txOptions.first()) }
    val txExpanded = remember { mutableStateOf(false) }
    val selectedCt = remember { mutableStateOf(ctOptions.first()) }
    val ctExpanded = remember { mutableStateOf(false) }
    // This is null when the three choices have no row. For example, 6.6 kV, 1000 kVA and 50/5 have
    // none because 87.5 A is above the 50 A primary. The content receives that null as is.
    val selectedData = findTlfData(selectedVoltage.value, selectedTx.value, selectedCt.value)

    Scaffold(
        topBar = { ScreenHeader("TLF Selector", "Time-Limit Fuse Selection", BtsIcons.tlf, BtsAccents.red, onBack) },
        containerColor = pal.background
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            ProtectionTypeRow(protection.value) { protection.value = it }
            // AnimatedContent hands each state to its lambda as p. The function returned by
            // TlfProtectionContent is called with the AnimatedContentScope receiver and that p, so
            // the outgoing and incoming contents each get their own protection type.
            AnimatedContent(targetState = protection.value, label = "tlfProtection") { p ->
                TlfProtectionContent(
                    blue, selectedData, voltageOptions, txOptions, ctOptions,
                    selectedVoltage, voltageExpanded, selectedTx, txExpanded, selectedCt, ctExpanded
                )(this, p)
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}

@Composable
private fun ProtectionTypeRow(selected: ProtectionType, onSelect: (ProtectionType) -> Unit) {
    val pal = Bts.colors
    val red = BtsAccents.red.on(pal)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (p in ProtectionType.entries) {
            val isSelected = p == selected
            // animateColorAsState runs once per loop pass, so each chip's animation is remembered
            // by its position in ProtectionType.entries. It fades between the tint and cardAlt as
            // the selection moves.
            val chipBg by animateColorAsState(if (isSelected) pal.tint(red) else pal.cardAlt, label = "protChipBg")
            Surface(
                onClick = { onSelect(p) },
                modifier = Modifier.weight(1f).clip(RoundedCornerShape(10.dp)),
                shape = RoundedCornerShape(10.dp),
                color = chipBg,
                border = if (isSelected) BorderStroke(1.5.dp, red) else null,
            ) {
                Text(p.displayName, modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp).fillMaxWidth(),
                    color = if (isSelected) red else pal.textSecondary, fontSize = 14.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                    textAlign = TextAlign.Center)
            }
        }
    }
}
