/*
 * Labels the copy button from a shared flag; reading copied.value here recomposes the label
 * whenever the caller flips it.
 */
package com.qualemex.relayapp.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable private fun RowScope.CopyButtonLabel(copied: MutableState<Boolean>) {
    Text(if (copied.value) "Copied!" else "Copy Device Code")
}
