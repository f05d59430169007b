/*
 * Draws the body of a TLF protection screen for one protection type. Earth fault gets two fixed
 * cards. Every other type gets a configuration section followed by cards built from the selected
 * data. The class receives its colour, option lists and pairs of MutableState from the caller, and
 * invoke passes those states to TlfConfigurationContent, so the dropdown choices and expanded
 * flags are held outside this class.
 */
package com.qualemex.relayapp.ui.tlf

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.qualemex.relayapp.ui.components.BtsSectionCard

/**
 * Each selection state comes paired with its own expanded flag. Because the caller owns both,
 * choices persist across recompositions as long as the caller keeps passing the same state
 * objects.
 */
internal class TlfProtectionContent(
    private val blue: Color,
    private val selectedData: TlfData?,
    private val voltageOptions: List<String>,
    private val txOptions: List<Int>,
    private val ctOptions: List<String>,
    private val selectedVoltageState: MutableState<String>,
    private val voltageExpandedState: MutableState<Boolean>,
    private val selectedTxState: MutableState<Int>,
    private val txExpandedState: MutableState<Boolean>,
    private val selectedCtState: MutableState<String>,
    private val ctExpandedState: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        protection: ProtectionType
    ) {
        // Earth fault returns early, so it skips the configuration card, all data cards and the
        // trailing NotesCard.
        if (protection == ProtectionType.EARTH_FAULT) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                EarthFaultCard()
                EarthFaultNotesCard()
            }
            return
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            BtsSectionCard(
                "Configuration",
                Icons.Default.Settings,
                blue
            ) {
                TlfConfigurationContent(
                    voltageOptions,
                    blue,
                    txOptions,
                    ctOptions,
                    selectedVoltageState,
                    voltageExpandedState,
                    selectedTxState,
                    txExpandedState,
                    selectedCtState,
                    ctExpandedState
                )
            }
            // selectedData is a private constructor val, so Kotlin smart-casts it to non-null
            // inside this branch. When it is null, NoDataCard is shown instead.
            if (selectedData != null) {
                TlfRatingCard(selectedData)
                TransformerDataCard(selectedData)
                FaultClearanceCard(selectedData)
                DiscriminationCard(selectedData)
                // WarningCard is added only when notes are non-empty. NotesCard below still
                // appears for every type other than earth fault, whether or not data exists.
                if (selectedData.notes.isNotEmpty()) {
                    WarningCard(selectedData.notes)
                }
            } else {
                NoDataCard()
            }
            NotesCard()
        }
    }
}
