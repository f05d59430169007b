/*
 * Shows what the offline archive contains, then either a progress bar with a size readout while a
 * download runs or the download button with any last error. The caller owns the running, progress,
 * status and error state, so the pane only reads and writes them. A tap sets running, clears the
 * error and launches Neders.download in the given scope. Its callback updates progress and status,
 * and on completion the result goes to onDone or into error.
 */
package com.qualemex.relayapp.ui.neders

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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

/** Download progress + the button. The download itself is [Neders.download]; this just drives the UI around it. */
@Composable
internal fun ColumnScope.DownloadPaneContent(
    colors: BtsColors,
    accent: Color,
    scope: CoroutineScope,
    context: Context,
    onDone: (Neders.Archive) -> Unit,
    running: MutableState<Boolean>,
    progress: MutableFloatState,
    status: MutableState<String>,
    error: MutableState<String>,
) {
    Text(
        "Every SOP, DIN, NEDER notification and defect report in the NEDeRS export, grouped " +
            "by manufacturer and equipment type. About 6 MB, downloaded once from " +
            "downloads.example and kept on this phone for offline use. Nothing is sent - " +
            "a plain download when you tap the button.",
        color = colors.textSecondary, fontSize = 12.5.sp, lineHeight = 18.sp,
    )
    Spacer(Modifier.height(12.dp))
    if (running.value) {
        // A negative progress means the total size is unknown, so the bar switches to its
        // indeterminate form.
        if (progress.floatValue >= 0f) {
            LinearProgressIndicator(progress = { progress.floatValue }, modifier = Modifier.fillMaxWidth(), color = accent)
        } else {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = accent)
        }
        Spacer(Modifier.height(6.dp))
        Text(status.value, color = colors.textMuted, fontSize = 11.sp)
    } else {
        Button(
            onClick = {
                running.value = true; error.value = ""
                scope.launch {
                    val result = Neders.download(context) { bytes, total ->
                        progress.floatValue = if (total > 0) bytes.toFloat() / total else -1f
                        // Integer division truncates to whole kilobytes, so 1,500 bytes shows as 1
                        // kB.
                        status.value = "${bytes / 1024} kB" +
                            (if (total > 0) " of ${total / 1024} kB" else "")
                    }
                    // Running is cleared before the result is handled, so the button comes back
                    // whether the download succeeded or failed.
                    running.value = false
                    result.onSuccess { archive -> onDone(archive) }
                        .onFailure { e -> error.value = e.message ?: "download failed" }
                }
            },
            colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = colors.background),
        ) { Text("Download the SOP archive") }
        // The error text only appears when idle because it sits in the not-running branch, and
        // each new tap clears it first.
        if (error.value.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text("Could not download: ${error.value}", color = BtsAccents.red.on(colors), fontSize = 12.sp)
        }
    }
}
