/*
 * Puts the shared BtsTextField in a lazy list item as a full-width text field that shows the
 * caller's query and reports edits through onQuery.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import com.qualemex.relayapp.ui.components.BtsTextField

internal class SearchFieldItem(
    private val query: String,
    private val onQuery: (String) -> Unit,
    private val accent: Color,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The arguments are positional, so their order must keep matching BtsTextField's parameter
        // list.
        BtsTextField(
            query,
            onQuery,
            "Search all: reference, model or keyword",
            Modifier.fillMaxWidth(),
            accent,
            KeyboardType.Text
        )
    }
}
