/*
 * Lays out the editable test-point list: a count of valid points, one TestPointRow per entry, and
 * a summary area shown while fewer than six entries exist. Each row's callbacks build a changed
 * copy of the shared testPoints list and write it back, so every edit goes through that single
 * MutableState and triggers recomposition. nextId is only passed on to TestPointsSummaryContent.
 */
package com.qualemex.relayapp.ui.curveid

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.calculations.CurveIdLogic
import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.theme.BtsColors

@Composable
internal fun ColumnScope.TestPointsColumnContent(
    validTestPoints: List<CurveIdLogic.TestPoint>,
    green: Color,
    colors: BtsColors,
    testPoints: MutableState<List<TestPointInput>>,
    violet: Color,
    red: Color,
    nextId: MutableState<Int>
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
        // The count turns green and bold once two points are valid, e.g. "1 valid" stays in the
        // secondary colour and "2 valid" is green.
        BtsAnimatedValue("${validTestPoints.size} valid", if (validTestPoints.size < 2) colors.textSecondary else green, 12.sp, fontWeight = if (validTestPoints.size >= 2) FontWeight.Bold else FontWeight.Normal)
    }
    Spacer(modifier = Modifier.height(8.dp))
    // Callbacks are remembered per index and item, so a row gets new lambdas only when its
    // position or contents change.
    testPoints.value.forEachIndexed { index, item ->
        val onMultipleChange = remember(index, item) {
            { newValue: String ->
                val list = testPoints.value.toMutableList()
                // copy keeps the entry's other fields, such as its id, and only the edited text
                // changes.
                list[index] = item.copy(multiple = newValue)
                testPoints.value = list
            }
        }
        val onTripChange = remember(index, item) {
            { newValue: String ->
                val list = testPoints.value.toMutableList()
                list[index] = item.copy(time = newValue)
                testPoints.value = list
            }
        }
        // At least two test points always remain; only then is removal offered
        val onRemove =
            if (testPoints.value.size > 2) {
                // Removal filters by id rather than by index, so it drops the matching entry
                // wherever it now sits.
                remember(item) {
                    {
                        testPoints.value =
                            testPoints.value.filter { it.id != item.id }
                    }
                }
            } else null
        TestPointRow(
            point = item,
            violet = violet,
            red = red,
            onMultipleChange = onMultipleChange,
            onTripTimeChange = onTripChange,
            onRemove = onRemove
        )
        Spacer(modifier = Modifier.height(8.dp))
    }
    // The summary area collapses once six entries exist and expands again after a removal.
    AnimatedVisibility(
        visible = (testPoints.value.size < 6),
        enter = expandVertically() + fadeIn(),
        exit = shrinkVertically() + fadeOut(),
        content = { TestPointsSummaryContent(colors, testPoints, nextId) }
    )
}
