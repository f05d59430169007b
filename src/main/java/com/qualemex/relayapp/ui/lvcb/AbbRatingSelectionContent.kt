/*
 * Offers the rated currents of an ABB frame and trip unit as a dropdown of amp strings, and
 * reports the chosen rating as an integer through onRatingSelected.
 */
package com.qualemex.relayapp.ui.lvcb

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.qualemex.relayapp.calculations.LvcbLogic

@Composable
internal fun AnimatedVisibilityScope.AbbRatingSelectionContent(
    selectedTripUnit: LvcbLogic.AbbTripUnit?,
    frame: LvcbLogic.AbbFrame,
    selectedRating: Int?,
    abb: Color,
    onRatingSelected: (Int) -> Unit
) {
    // A null trip unit renders nothing, so ratings are only listed once one is chosen.
    selectedTripUnit?.let { tu ->
        Column {
            Spacer(Modifier.height(8.dp))
            // An option such as "400A" becomes 400 once "A" is removed, and an option that fails
            // to parse is ignored.
            LvcbDropdown(
                label = "Rating (In)",
                value = selectedRating?.let { "${it}A" } ?: "Select Rating",
                options = LvcbLogic.getAbbRatings(frame, tu).map { "${it}A" },
                color = abb,
                onSelected = { onRatingSelected(it.replace("A", "").toIntOrNull() ?: return@LvcbDropdown) }
            )
        }
    }
}
