/*
 * Shows the ABB breaker settings card, tolerance card and test table once a frame, trip unit and
 * rating are all chosen. Every setting lives in a MutableState owned by the caller. This
 * composable reads those values into the settings card and the test table, and passes back lambdas
 * that write edits into the same states. So both cards recompose from one shared source, and the
 * table always reflects the latest settings.
 */
package com.qualemex.relayapp.ui.lvcb

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualemex.relayapp.calculations.LvcbLogic

/**
 * As an AnimatedVisibilityScope extension, it can only be called from within AnimatedVisibility
 * content.
 */
@Composable
internal fun AnimatedVisibilityScope.LvcbScreenAbbContent(
    selectedAbbFrame: MutableState<LvcbLogic.AbbFrame?>,
    selectedAbbTripUnit: MutableState<LvcbLogic.AbbTripUnit?>,
    selectedAbbRating: MutableState<Int?>,
    irMultiplier: MutableState<Double>,
    trValue: MutableState<Double>,
    isdMultiplier: MutableState<Double>,
    tsdValue: MutableState<Double>,
    iiMultiplier: MutableState<Double>,
    abbI3Multiplier: MutableState<Double>,
    igMultiplier: MutableState<Double>,
    tgValue: MutableState<Double>,
    i2tOn: MutableState<Boolean>,
    i2tOnG: MutableState<Boolean>,
    customMultiple: MutableState<String>,
    basisIn: MutableState<Boolean>,
    singlePhaseBands: MutableState<Boolean>,
) {
    // The values are read once into locals so that the null check below smart-casts them to
    // non-null types for the cards. That cast would not work on the MutableState properties
    // directly.
    val frame  = selectedAbbFrame.value
    val unit   = selectedAbbTripUnit.value
    val rating = selectedAbbRating.value
    // Nothing is shown until frame, trip unit and rating are all selected.
    if (frame == null || unit == null || rating == null) return
    Column {
        Spacer(Modifier.height(16.dp))
        // Each onXChange lambda writes straight back to its state. The recomposition that follows
        // feeds the new value to both this card and the test table.
        AbbSettingsCard(
            frame = frame, tripUnit = unit, ratingA = rating,
            irMultiplier  = irMultiplier.value,   trSeconds   = trValue.value,
            isdMultiplier = isdMultiplier.value,  tsdSeconds  = tsdValue.value,
            iiMultiplier  = iiMultiplier.value,   i3Multiplier = abbI3Multiplier.value,
            igMultiplier  = igMultiplier.value,   tgSeconds   = tgValue.value,
            i2tOn         = i2tOn.value,           i2tOnG      = i2tOnG.value,
            onIrChange    = { irMultiplier.value   = it }, onTrChange  = { trValue.value   = it },
            onIsdChange   = { isdMultiplier.value  = it }, onTsdChange = { tsdValue.value  = it },
            onIiChange    = { iiMultiplier.value   = it }, onI3Change  = { abbI3Multiplier.value = it },
            onIgChange    = { igMultiplier.value   = it }, onTgChange  = { tgValue.value   = it },
            onI2tChange   = { i2tOn.value          = it }, onI2tGChange = { i2tOnG.value  = it },
        )
        Spacer(Modifier.height(16.dp))
        // The tolerance card depends only on the trip unit, not on the rating or any setting.
        AbbToleranceCard(tripUnit = unit)
        Spacer(Modifier.height(16.dp))
        // Besides the shared settings, the table alone edits the custom multiple text, the basis
        // toggle and the single-phase band toggle.
        AbbTestTable(
            frame = frame, tripUnit = unit, ratingA = rating,
            irMultiplier      = irMultiplier.value,      trSeconds         = trValue.value,
            isdMultiplier     = isdMultiplier.value,     tsdSeconds        = tsdValue.value,
            iiMultiplier      = iiMultiplier.value,      i3Multiplier      = abbI3Multiplier.value,
            igMultiplier      = igMultiplier.value,      tgSeconds         = tgValue.value,
            i2tOn             = i2tOn.value,              i2tOnG            = i2tOnG.value,
            customMultiple    = customMultiple.value,     onCustomMultipleChange = { customMultiple.value   = it },
            basisIn           = basisIn.value,            onBasisChange          = { basisIn.value           = it },
            singlePhaseBands  = singlePhaseBands.value,   onPhaseToggle          = { singlePhaseBands.value  = it },
        )
    }
}
