/*
 * Shows the trip unit dropdown for the chosen ABB frame and, once a trip unit is picked, animates
 * the rating selection in below it. The caller holds all selection state: the chosen trip unit and
 * rating come in as parameters, and changes go back out through the callbacks.
 */
package com.qualemex.relayapp.ui.lvcb

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.qualemex.relayapp.calculations.LvcbLogic

/**
 * Expanded body of the ABB trip unit selection card.
 */
@Composable
internal fun AbbSelectionCardContent(
    selectedFrame: LvcbLogic.AbbFrame?,
    selectedTripUnit: LvcbLogic.AbbTripUnit?,
    abb: Color,
    onTripUnitSelected: (LvcbLogic.AbbTripUnit) -> Unit,
    selectedRating: Int?,
    onRatingSelected: (Int?) -> Unit
) {
    // Nothing is drawn without a frame, because the trip unit options come from it.
    val frame = selectedFrame ?: return
    Column {
        Spacer(Modifier.height(8.dp))
        // The chosen label is matched back to its trip unit by rebuilding the same "name
        // (functions)" string, so the two formats must stay identical, and if two units share a
        // label the first one in the list wins.
        LvcbDropdown(
            label = "Trip Unit",
            value = selectedTripUnit?.displayName ?: "Select Trip Unit",
            options = frame.availableTripUnits.map { "${it.displayName} (${it.protectionFunctions})" },
            color = abb,
            onSelected = { itemName ->
                val tu = frame.availableTripUnits.find { "${it.displayName} (${it.protectionFunctions})" == itemName }
                if (tu != null) onTripUnitSelected(tu)
            }
        )
        // Rating details appear once a trip unit is chosen
        AnimatedVisibility(
            visible = selectedTripUnit != null,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // This content is still composed during the exit animation, when selectedTripUnit is
            // already null, so it receives the nullable value.
            AbbRatingSelectionContent(
                selectedTripUnit = selectedTripUnit,
                frame = frame,
                selectedRating = selectedRating,
                abb = abb,
                onRatingSelected = onRatingSelected
            )
        }
    }
}
