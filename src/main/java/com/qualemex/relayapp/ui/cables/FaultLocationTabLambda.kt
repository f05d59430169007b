package com.qualemex.relayapp.ui.cables

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.theme.BtsColors

// Animated content that lets the user pick the cable length range for fault location.
internal class FaultLocationTabLambda(private val colors: BtsColors, private val green: Long, private val over5km: MutableState<Boolean>) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column(modifier = Modifier) {

            Spacer(Modifier.height(12.dp))
            Text("Cable Length", color = colors.textSecondary, fontSize = 12.sp,
                fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(8.dp))
            // Equal weight(1f) on both chips splits the row width evenly after the 8dp gap.
            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top) {
                // Both chips read the single over5km flag, so exactly one is always shown as
                // selected and tapping either one deselects the other.
                com.qualemex.relayapp.ui.cables.ModeChip("< 5 km", !over5km.value,
                    green, Modifier.weight(1f), remember { { over5km.value = false } })
                com.qualemex.relayapp.ui.cables.ModeChip("> 5 km", over5km.value,
                    green, Modifier.weight(1f), remember { { over5km.value = true } })
            }
        }
    }
}
