/*
 * Supplies a fixed note for a lazy list explaining that DDB numbers differ across software
 * versions and how the matching list is chosen.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * Only the text color comes from the theme; the font size and line height stay fixed.
 */
internal fun ddbFamilyNote(colors: BtsColors): @Composable LazyItemScope.() -> Unit = {
    Text(
        "DDB numbers move between software versions. Pick the relay, then enter its model number or the " +
            "SYSTEM DATA > Software Ref. 1 string and the matching list is selected.",
        color = colors.textSecondary,
        fontSize = 12.sp,
        lineHeight = 17.sp
    )
}
