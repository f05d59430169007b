/*
 * Shows the Forum route as a full-screen column on the themed background holding only the shared
 * screen header, whose Back action calls onBack unchanged; nothing else is drawn or loaded.
 */
package com.qualemex.relayapp.ui.forum

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsIcons

/** The Forum route's screen: no forum content, server or API exists, so only its header with Back. */
@Composable
fun ForumScreen(onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().background(Bts.colors.background)) {
        ScreenHeader(title = "Forum", icon = BtsIcons.forum, onBack = onBack)
    }
}
