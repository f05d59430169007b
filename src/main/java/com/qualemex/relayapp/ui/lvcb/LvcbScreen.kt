/*
 * Holds all state of the LV breaker screen and routes it either to the ABB cards or to the
 * Terasaki link. Every selection and setting lives in rememberSaveable holders here, so it
 * survives recreation, and the holders themselves are handed to LvcbScreenAbbContent, which reads
 * and writes them. Choosing a new frame or trip unit calls resetDependents, so no rating or
 * setting from another unit carries over. The settings, tolerances and test table stay hidden
 * until frame, trip unit and rating are all set.
 */
package com.qualemex.relayapp.ui.lvcb

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.calculations.LvcbLogic
import com.qualemex.relayapp.ui.components.BtsPrimaryButton
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons

/**
 * LV breakers: ABB frame, trip unit and rating, then settings, tolerances and the test table;
 * Terasaki leads on to the OCR checker.
 */
@Composable
fun LvcbScreen(onBack: () -> Unit, onNavigateToOcrChecker: () -> Unit) {
    val colors = Bts.colors
    val green = BtsAccents.green.on(colors)
    val abb = BtsAccents.abb.on(colors)

    // Switching manufacturer resets nothing: ABB choices are kept while the Terasaki card is shown
    // and reappear on return.
    var manufacturer by rememberSaveable { mutableStateOf(LvcbLogic.Manufacturer.ABB) }
    // Frame, trip unit and rating start unset, which keeps the ABB content hidden.
    val frame = rememberSaveable { mutableStateOf<LvcbLogic.AbbFrame?>(null) }
    val tripUnit = rememberSaveable { mutableStateOf<LvcbLogic.AbbTripUnit?>(null) }
    val rating = rememberSaveable { mutableStateOf<Int?>(null) }
    // Defaults that every trip unit's lists hold, so a reset always shows a valid setting.
    val ir = rememberSaveable { mutableStateOf(1.0) }
    val tr = rememberSaveable { mutableStateOf(3.0) }
    val isd = rememberSaveable { mutableStateOf(2.0) }
    val tsd = rememberSaveable { mutableStateOf(0.1) }
    val ii = rememberSaveable { mutableStateOf(4.0) }
    // This is the I3 multiple of TMA and MA units, kept apart from ii, the instantaneous multiple
    // of electronic units.
    val abbI3 = rememberSaveable { mutableStateOf(10.0) }
    val ig = rememberSaveable { mutableStateOf(0.2) }
    val tg = rememberSaveable { mutableStateOf(0.1) }
    val i2tOn = rememberSaveable { mutableStateOf(false) }
    val i2tOnG = rememberSaveable { mutableStateOf(false) }
    // The custom multiple is kept as raw text so a half-typed value survives; the test table does
    // the parsing.
    val customMultiple = rememberSaveable { mutableStateOf("") }
    // Starts false, so the test table begins in multiples of Ir.
    val basisIn = rememberSaveable { mutableStateOf(false) }
    val singlePhaseBands = rememberSaveable { mutableStateOf(false) }

    // A new frame or trip unit has other ratings and setting lists: the rating is cleared and the
    // settings go back to their defaults.
    fun resetDependents() {
        // These values must equal the initial ones above, or a reset screen and a fresh screen
        // would show different settings. The custom multiple, the basis and the single-phase
        // switch are not reset and carry over from one unit to the next.
        rating.value = null
        ir.value = 1.0; tr.value = 3.0; isd.value = 2.0; tsd.value = 0.1
        ii.value = 4.0; abbI3.value = 10.0; ig.value = 0.2; tg.value = 0.1
        i2tOn.value = false; i2tOnG.value = false
    }

    // The scaffold's padding is applied outside the scroll and the 16 dp padding inside it, so the
    // inner margin scrolls with the content.
    Scaffold(
        containerColor = colors.background,
        topBar = { ScreenHeader("LV Breakers", "Trip curves", BtsIcons.lvcb, BtsAccents.green, onBack) },
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            BtsSectionCard(title = "Manufacturer", icon = BtsIcons.lvcb, accent = green) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // There is one chip per Manufacturer entry, so each entry gets a chip with no
                    // change here.
                    LvcbLogic.Manufacturer.entries.forEach { m ->
                        FilterChip(
                            selected = manufacturer == m,
                            onClick = { manufacturer = m },
                            label = { Text(m.displayName) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = colors.tint(green), selectedLabelColor = green,
                                labelColor = colors.textSecondary,
                            ),
                        )
                    }
                }
            }

            when (manufacturer) {
                LvcbLogic.Manufacturer.ABB -> {
                    BtsSectionCard(title = "Breaker", icon = BtsIcons.lvcb, accent = abb) {
                        LvcbDropdown(
                            label = "Frame",
                            value = frame.value?.displayName ?: "Select Frame",
                            options = LvcbLogic.AbbFrame.entries.map { it.displayName },
                            color = abb,
                            onSelected = { name ->
                                val f = LvcbLogic.AbbFrame.entries.find { it.displayName == name }
                                if (f != null && f != frame.value) {
                                    // A name with no match, or the frame already chosen, does
                                    // nothing; a new frame clears the trip unit as well as the
                                    // rating and settings.
                                    frame.value = f
                                    tripUnit.value = null
                                    resetDependents()
                                }
                            }
                        )
                        AbbSelectionCardContent(
                            selectedFrame = frame.value,
                            selectedTripUnit = tripUnit.value,
                            abb = abb,
                            onTripUnitSelected = {
                                if (it != tripUnit.value) {
                                    // Only a different trip unit triggers a reset; picking a
                                    // rating afterwards leaves the settings untouched.
                                    tripUnit.value = it
                                    resetDependents()
                                }
                            },
                            selectedRating = rating.value,
                            onRatingSelected = { rating.value = it }
                        )
                    }
                    // The content is visible only once all three are chosen. Since every reset
                    // clears the rating, changing frame or trip unit collapses it until a rating
                    // is picked again.
                    AnimatedVisibility(
                        visible = frame.value != null && tripUnit.value != null && rating.value != null,
                        enter = expandVertically() + fadeIn(),
                        exit = shrinkVertically() + fadeOut()
                    ) {
                        // The MutableState holders are passed, not their values, so edits made
                        // inside write straight into this screen's saved state.
                        LvcbScreenAbbContent(
                            frame, tripUnit, rating, ir, tr, isd, tsd, ii, abbI3, ig, tg,
                            i2tOn, i2tOnG, customMultiple, basisIn, singlePhaseBands
                        )
                    }
                }
                // Terasaki has no calculations on this screen; the button only calls
                // onNavigateToOcrChecker.
                LvcbLogic.Manufacturer.TERASAKI -> {
                    BtsSectionCard(title = "Terasaki AGR", icon = BtsIcons.lvcb, accent = green) {
                        Text(
                            "Test values for the AGR-L, AGR-R and AGR-S trip units (OCR) with the OCR checker.",
                            color = colors.textSecondary, fontSize = 13.sp
                        )
                        Spacer(Modifier.height(12.dp))
                        BtsPrimaryButton("Open OCR Checker", green, Icons.AutoMirrored.Filled.ArrowForward, onNavigateToOcrChecker)
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}
