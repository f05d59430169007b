/*
 * Builds the spiking-tool tab: a fixed intro card, then a warning card when the cartridge list is
 * empty, then one card per cartridge in list order. Because the list is a private constant, the
 * warning and the cartridge cards never appear together. With the list empty as held, only the
 * intro and the warning render.
 */
package com.qualemex.relayapp.ui.cables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

/**
 * Spiking-tool cartridges. Empty: no cartridge's colour, strength and product code is held from a
 * source that could be checked, so the tab says so instead of showing figures.
 */
private val cartridges: List<Cartridge> = emptyList()

/** One card per colour-coded spiking cartridge: swatch, strength, product code and its cables. */
@Composable
fun SpikingTabContent() {
    val c = Bts.colors
    // The amber accent is resolved against the current theme colours once, and both cards below
    // share it.
    val amber = BtsAccents.amber.on(c)
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        InfoCard(amber, "Spiking cartridges — colour-coded by strength.")
        // Only an empty list shows the warning; a filled list shows its cards instead.
        if (cartridges.isEmpty()) {
            WarnCard(amber, "No cartridge data is held in this app: check the spiking tool's own chart.")
        }
        // Cards follow list order; with the list empty this draws nothing.
        cartridges.forEach { CartridgeCard(it) }
    }
}

@Composable
private fun CartridgeCard(cartridge: Cartridge) {
    val c = Bts.colors
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = c.card), border = BorderStroke(1.dp, c.border)) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A 22 dp swatch with 6 dp rounded corners is filled with the cartridge's own
                // colour value, ahead of the text column.
                Box(Modifier.size(22.dp).clip(RoundedCornerShape(6.dp)).background(cartridge.swatchColor))
                Spacer(Modifier.width(10.dp))
                // The weight lets the text column take the width left after the swatch and spacer,
                // so long text wraps instead of widening the row.
                Column(Modifier.weight(1f)) {
                    // Colour name and strength share one bold line joined by a middle dot, e.g.
                    // "name · label".
                    Text("${cartridge.colourName} · ${cartridge.strengthLabel}", color = c.textPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                    Text(cartridge.productCode, color = c.textSecondary, fontSize = 11.sp)
                }
            }
            // Each cable gets its own bulleted line under the header row, 4 dp apart; an empty
            // cable list leaves just the header.
            cartridge.cables.forEach { Text("• $it", color = c.textSecondary, fontSize = 11.5.sp, modifier = Modifier.padding(top = 4.dp)) }
        }
    }
}
