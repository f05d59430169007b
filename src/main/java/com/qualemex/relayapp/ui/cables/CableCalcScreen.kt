/*
 * Hosts the Cables module. It has a header, a scrollable tab row, and a body that switches on the
 * selected tab. The selected tab is an index into CableCalcTab.entries. It is read once from
 * SharedPreferences and written back on every change, so the screen reopens on the last tab. The
 * header subtitle, the tab highlight, the indicator and the body all derive from that one index.
 */
package com.qualemex.relayapp.ui.cables

import android.content.Context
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons

/**
 * The Cables module: one tab per [CableCalcTab]. The selected tab is kept in the "bts_cables"
 * preferences, beside the Glands inputs. [onHvCable] opens the HV cable test screen.
 */
@Composable
fun CableCalcScreen(onBack: () -> Unit, onHvCable: () -> Unit) {
    val context = LocalContext.current
    // Remembered so the preferences object is fetched once, not on every recomposition.
    val prefs = remember { context.getSharedPreferences("bts_cables", Context.MODE_PRIVATE) }
    // The stored value is a position in CableCalcTab.entries, so reordering that enum changes
    // which tab a saved index opens.
    var selectedTab by remember { mutableIntStateOf(prefs.getInt("selectedTab", 0)) }
    // Keyed on the index, so it also runs once on first composition and rewrites the value it just
    // read. apply() saves in the background without blocking the UI.
    LaunchedEffect(selectedTab) { prefs.edit().putInt("selectedTab", selectedTab).apply() }

    val colors = Bts.colors
    val accent = BtsAccents.teal.on(colors)
    // Every tab-dependent part below uses this one enum value, so they never disagree.
    val tab = CableCalcTab.entries[selectedTab]

    Scaffold(
        topBar = {
            ScreenHeader(
                title = "Cables",
                subtitle = tab.displayName,
                icon = BtsIcons.cables,
                accent = BtsAccents.teal,
                onBack = onBack,
            )
        },
        containerColor = colors.background,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // ScrollableTabRow lets the tab labels scroll sideways when they don't fit the screen
            // width.
            ScrollableTabRow(
                selectedTabIndex = selectedTab,
                containerColor = colors.card,
                contentColor = colors.textPrimary,
                edgePadding = 8.dp,
                indicator = { tabPositions ->
                    TabRowDefaults.SecondaryIndicator(Modifier.tabIndicatorOffset(tabPositions[selectedTab]), color = accent)
                },
            ) {
                // The loop index becomes the saved value, so tab i here is always
                // CableCalcTab.entries[i].
                CableCalcTab.entries.forEachIndexed { idx, t ->
                    val selected = selectedTab == idx
                    Tab(
                        selected = selected,
                        onClick = { selectedTab = idx },
                        text = {
                            Text(
                                t.displayName,
                                color = if (selected) accent else colors.textSecondary,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                fontSize = 14.sp,
                            )
                        },
                    )
                }
            }
            // Each tab scrolls itself, so the body only takes the height left under the tabs.
            Box(Modifier.weight(1f)) {
                // The when is exhaustive over the enum, so a new CableCalcTab entry won't compile
                // until it gets a branch here.
                when (tab) {
                    CableCalcTab.CALCULATOR -> CalculatorTabContent()
                    CableCalcTab.LOOKUP -> QuickLookupTabContent()
                    CableCalcTab.CABLE_ID -> CableIdTabContent()
                    CableCalcTab.GLANDS -> GlandSelectorTabContent()
                    CableCalcTab.SPIKING -> SpikingTabContent()
                    // This is the only tab that leaves the module. It just forwards the caller's
                    // navigation callback.
                    CableCalcTab.HV_TEST -> HvTestingTabContent(onHvCable)
                    CableCalcTab.FAULTS -> FaultLocationTabContent()
                }
            }
        }
    }
}

/** Points to the HV cable test screen, which holds the test voltages. */
@Composable
fun HvTestingTabContent(onHvCable: () -> Unit) {
    // Shows a lead-in card and a full-width button that calls onHvCable. It holds no state of its
    // own.
    val c = Bts.colors
    val teal = BtsAccents.teal.on(c)
    // Scrolls itself because the parent Box only gives it the height left under the tabs.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        InfoCard(teal, "HV cable testing — test voltages and durations are on the HV Test screen.")
        Button(
            onClick = onHvCable,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = teal, contentColor = c.onBrand),
        ) {
            // The arrow icon follows the text inside the button. Its auto-mirrored form flips in
            // right-to-left layouts.
            Text("Open HV Test", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(8.dp))
            Icon(Icons.AutoMirrored.Filled.ArrowForward, null, modifier = Modifier.size(16.dp))
        }
    }
}

/** The tabs' lead-in card: an info icon and a short text. */
@Composable
internal fun InfoCard(accent: Color, text: String) {
    // Shared by the Cables tabs. The icon takes the caller's accent colour, while the text stays
    // in the secondary colour.
    val c = Bts.colors
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = c.cardAlt)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Info, null, modifier = Modifier.size(18.dp), tint = accent)
            Spacer(Modifier.width(8.dp))
            Text(text, color = c.textSecondary, fontSize = 11.sp)
        }
    }
}
