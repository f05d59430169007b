/*
 * Renders a full-width rounded card, tinted from the accent colour, that shows when the given
 * archive was built. It also warns that listed SOPs may since have changed status and that a
 * missing record does not mean the equipment is unrestricted.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.BtsColors

@Composable
internal fun ArchiveItem(colors: BtsColors, accent: Color, archive: Neders.Archive) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = colors.tint(accent),
    ) {
        // The archive.built value is interpolated by its string form, so the date shown looks
        // however that property formats itself.
        Text(
            "Archive built ${archive.built}. SOPs are reviewed, superseded and withdrawn " +
                "over time - confirm the current status on NEDeRS or with control before " +
                "relying on it. No record here does not mean the equipment is unrestricted.",
            modifier = Modifier.padding(12.dp),
            color = colors.textSecondary, fontSize = 11.5.sp, lineHeight = 16.sp,
        )
    }
}
