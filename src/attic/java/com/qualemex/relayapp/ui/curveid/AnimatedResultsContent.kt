/*
 * Renders curve match results inside an animated visibility block by forwarding them to
 * ResultsSection, with the TMS-unknown state deciding whether the comply column appears.
 */
package com.qualemex.relayapp.ui.curveid

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.qualemex.relayapp.calculations.CurveIdLogic

@Composable
internal fun AnimatedVisibilityScope.AnimatedResultsContent(
    results: List<CurveIdLogic.CurveMatch>,
    estimatedTmsMap: Map<CurveIdLogic.CurveType, Double>,
    violet: Color,
    tmsUnknown: MutableState<Boolean>
) {
    // Reading tmsUnknown.value here makes this content recompose when that state flips.
    ResultsSection(
        results = results,
        estimatedTmsMap = estimatedTmsMap,
        showComplyColumn = tmsUnknown.value,
        violet = violet
    )
}
