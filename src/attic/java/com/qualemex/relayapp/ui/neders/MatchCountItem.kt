/*
 * Shows a small muted caption giving the number of results, with singular or plural wording.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.BtsColors

internal class MatchCountItem(
    private val results: List<Neders.Rec>,
    private val colors: BtsColors,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // At 150 or more results it says First 150 instead of the exact size; 1 gives 1 match and
        // 3 gives 3 matches.
        Text(
            if (results.size >= 150) "First 150 matches, restrictions first"
            else "${results.size} match${if (results.size == 1) "" else "es"}, restrictions first",
            fontSize = 11.sp,
            color = colors.textMuted,
        )
    }
}
