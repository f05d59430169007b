/*
 * Checks for an update against current, stores the result, then clears the checking flag; if the
 * check throws, neither state changes.
 */
package com.qualemex.relayapp.ui.home

import androidx.compose.runtime.MutableState
import com.qualemex.relayapp.update.UpdateChecker

internal suspend fun updateFooterCheck(
    current: Long,
    result: MutableState<UpdateChecker.Result?>,
    checking: MutableState<Boolean>
) {
    val next = UpdateChecker.check(current)
    result.value = next
    checking.value = false
}
