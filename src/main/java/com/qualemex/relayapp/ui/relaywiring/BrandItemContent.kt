/*
 * Renders one brand row of a lazy list, labelled with how many library packs carry that brand;
 * tapping the row calls onBrand with that brand.
 */
package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.qualemex.relayapp.ui.theme.BtsColors

class BrandItemContent(
    private val items: List<String>,
    private val index: List<RelayLibrary.PackMeta>,
    private val colors: BtsColors,
    private val onBrand: (String) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val brand = items[i]
        val count = index.count { it.brand == brand }
        // A count of 1 reads "1 relay", while 0 or 2 read "0 relays" or "2 relays"; the click
        // lambda is remembered per brand.
        PickerRow(brand, "$count relay${if (count == 1) "" else "s"}",
            brandAccent(brand).on(colors), remember(onBrand, brand) { { onBrand(brand) } })
    }
}
