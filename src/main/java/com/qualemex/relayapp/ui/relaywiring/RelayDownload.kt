package com.qualemex.relayapp.ui.relaywiring

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Downloads the relay library, reporting progress and status as it goes.
internal suspend fun runRelayDownload(
    context: Context, progress: MutableFloatState, status: MutableState<String>,
    running: MutableState<Boolean>, onRefreshStatus: () -> Unit, error: MutableState<String>,
) {
    // running is cleared on both success and failure. The staged download leaves the live library
    // untouched until every file is down.
    withContext(Dispatchers.IO) {
        downloadRelayLibrary(context) { done, total, currentFile ->
            progress.floatValue = if (total > 0) done / total.toFloat() else 0f
            status.value = "$done / $total  $currentFile"
        }
    }.fold(onSuccess = {
        running.value = false
        onRefreshStatus()
    }, onFailure = {
        running.value = false
        error.value = it.message ?: "download failed"
    })
}
