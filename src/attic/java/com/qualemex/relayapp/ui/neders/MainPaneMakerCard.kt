/*
 * Wraps the manufacturer and type pickers in a full-width rounded card meant to be a lazy list
 * item, and passes every argument unchanged to MainPaneMakerContent.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * The LazyItemScope receiver means this can only be called inside a lazy list item, although the
 * body never uses the scope.
 */
@Composable
internal fun LazyItemScope.MakerCard(
    colors: BtsColors,
    maker: Neders.Maker?,
    accent: Color,
    archive: Neders.Archive,
    onMaker: (String) -> Unit,
    onType: (String) -> Unit,
    typeKey: String?,
) {
    // The fill colour and the 1 dp border both come from the colors argument, so the card follows
    // whatever BtsColors the caller supplies.
    Surface(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.border),
    ) {
        MainPaneMakerContent(
            maker = maker,
            accent = accent,
            archive = archive,
            onMaker = onMaker,
            onType = onType,
            colors = colors,
            typeKey = typeKey,
        )
    }
}
