package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pinch-to-zoom (1x to 8x) and pan while zoomed in; the offset resets to zero
 * at 1x.
 */
internal suspend fun PointerInputScope.figureDialogGestures(
    scale: MutableFloatState,
    offset: MutableState<Offset>,
) {
    detectTransformGestures { _, pan, zoom, _ ->
        scale.floatValue = (scale.floatValue * zoom).coerceIn(1f, 8f)
        // At 1x the pan is dropped and the figure recentres.
        offset.value = if (scale.floatValue > 1f) offset.value + pan else Offset.Zero
    }
}
