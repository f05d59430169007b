/*
 * Shows a screen with a header and a two-tab row that switches between a ratio pane and a polarity
 * pane. The chosen tab index is stored in private shared preferences and read back the next time
 * the screen is composed. One selectedTab state drives the header subtitle, the tab highlight and
 * which pane is shown. Tapping a tab updates that state, which in turn triggers the effect that
 * saves it.
 */
package com.qualemex.relayapp.ui.ctratio

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.ctpolarity.CtPolarityContent
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons
import kotlin.ranges.coerceIn

/** Current Transformer hub: CT Ratio and CT Polarity tabs, with the selected tab persisted. */
@Composable
fun CtScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember keeps a single preferences handle across recompositions rather than looking it up
    // again on every pass.
    val prefs = remember { context.getSharedPreferences("bts_ct", Context.MODE_PRIVATE) }
    // coerceIn clamps a bad stored value into 0..1, so 5 becomes 1 and -2 becomes 0, keeping the
    // lookups in subtitles and tabPositions within bounds.
    var selectedTab by remember { mutableIntStateOf(prefs.getInt("tab", 0).coerceIn(0, 1)) }
    // The effect runs on first composition and again whenever selectedTab changes, so the loaded
    // value is also written back once; apply() saves asynchronously.
    LaunchedEffect(selectedTab) { prefs.edit().putInt("tab", selectedTab).apply() }
    val tabTitles = listOf("Ratio", "Polarity")
    // Indexed by selectedTab, so the order must match tabTitles.
    val subtitles = listOf("Current transformer conversions", "Secondary current flow & star point")
    val colors = Bts.colors
    // This one accent value is shared by the tab indicator and the selected tab's label.
    val violet = BtsAccents.violet.on(colors)

    Scaffold(
        topBar = {
            ScreenHeader(
                title = "Current Transformer",
                subtitle = subtitles[selectedTab],
                icon = BtsIcons.ct,
                accent = BtsAccents.violet,
                onBack = onBack
            )
        },
        containerColor = colors.background
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The indicator is offset to the position of the selected tab.
            TabRow(
                selectedTabIndex = selectedTab,
                containerColor = colors.card,
                contentColor = colors.textPrimary,
                indicator = { tabPositions ->
                    TabRowDefaults.SecondaryIndicator(
                        Modifier.tabIndicatorOffset(tabPositions[selectedTab]),
                        color = violet
                    )
                },
                tabs = {
                    tabTitles.forEachIndexed { index, title ->
                        Tab(
                            selected = selectedTab == index,
                            onClick = { selectedTab = index },
                            text = {
                                Text(title, color = if (selectedTab == index) violet else colors.textPrimary)
                            }
                        )
                    }
                }
            )
            // Both scroll states are created outside the when, so each pane keeps its scroll
            // position across tab switches while this screen stays composed.
            val ratioScroll = rememberScrollState()
            val polScroll = rememberScrollState()
            when (selectedTab) {
                0 -> Column(Modifier.fillMaxSize().verticalScroll(ratioScroll)) { CtRatioContent() }
                1 -> Column(Modifier.fillMaxSize().verticalScroll(polScroll)) { CtPolarityContent() }
            }
        }
    }
}
