/*
 * Builds a red-accented, clickable lazy-list item that points the user to the g records filed
 * against all manufacturers.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

internal fun mainPaneGenericItem(
    onMaker: (String) -> Unit,
    generic: Neders.Maker,
    onType: (String) -> Unit,
    g: Int,
): @Composable LazyItemScope.() -> Unit =
    {
        Card(BtsAccents.red.on(Bts.colors), Modifier.clickable {
            // A click first calls onMaker with the generic maker's name and then calls onType with
            // "*".
            onMaker(
                generic.name
            )
            onType("*")
        }) {
            // Only g = 1 drops the plural suffix, so 1 reads "record" while 0 or 3 read "records".
            Text(
                "Also check: $g SOP / restriction record${if (g == 1) "" else "s"} filed against all manufacturers ›",
                color = Bts.colors.textPrimary,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
