/*
 * Renders the body of the relay library download screen inside a column: a description of the
 * download, then either a progress bar with a status line while a download runs, or a start button
 * plus any last error. The caller owns the running, progress, status and error states. This code
 * reads them to choose what to show. On tap it sets running, clears error and launches
 * runRelayDownload in the given scope with those same states, so anything written to them shows up
 * on recomposition.
 */
package com.qualemex.relayapp.ui.relaywiring

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.DownloadScreenContent(
    colors: BtsColors,
    accent: Color,
    scope: CoroutineScope,
    context: Context,
    onDone: () -> Unit,
    running: MutableState<Boolean>,
    progress: MutableFloatState,
    status: MutableState<String>,
    error: MutableState<String>,
) {
    Text(
        "Rear terminal allocations, order-code decoders and DDB lists for the relays " +
            "in the Relay Library, with the manual drawings. Around 50 MB (20 relays, " +
            "190 drawings); downloaded once from toolbox.example and kept on this " +
            "phone for offline use - best done on Wi-Fi. Nothing is sent - a plain download " +
            "when you tap the button.",
        color = colors.textSecondary, fontSize = 12.5.sp, lineHeight = 18.sp,
    )
    Spacer(Modifier.height(12.dp))
    // The running flag alone picks the branch; setting it in onClick swaps the button for the
    // progress bar on the next recomposition.
    if (running.value) {
        // Progress is passed as a lambda, so the float state is read when the bar draws rather
        // than in this composable.
        LinearProgressIndicator(
            progress = { progress.floatValue }, modifier = Modifier.fillMaxWidth(),
            color = accent,
        )
        Spacer(Modifier.height(6.dp))
        Text(status.value, color = colors.textMuted, fontSize = 11.sp)
    } else {
        // The error is cleared before launching, so an earlier failure message is not shown again
        // when this attempt ends.
        Button(
            onClick = {
                running.value = true
                error.value = ""
                scope.launch {
                    runRelayDownload(
                        context, progress, status, running, onDone, error,
                    )
                }
            },
            colors = ButtonDefaults.buttonColors(
                containerColor = accent,
                contentColor = colors.background,
            ),
        ) { Text("Download or update the library   ~50 MB") }
        // An empty string means no error; the message appears only while idle.
        if (error.value.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text(
                "Could not download: ${error.value}", color = BtsAccents.red.on(colors),
                fontSize = 12.sp,
            )
        }
    }
}
