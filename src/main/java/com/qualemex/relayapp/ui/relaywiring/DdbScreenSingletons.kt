package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts

/** Hint shown in the list before anything has been searched for. */
internal val ddbSearchHint: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Type a DDB number or a signal name above.",
        color = Bts.colors.textMuted,
        fontSize = 11.5.sp,
    )
}
