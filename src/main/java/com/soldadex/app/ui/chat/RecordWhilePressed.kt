/*
 * Press-gesture handler that calls onStartRecording on press and onStopRecording once the press
 * ends.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.recordWhilePressed(
    offset: Offset,
    onStartRecording: () -> Unit,
    onStopRecording: () -> Unit,
) {
    onStartRecording()
    // Suspends until the pointer is released or the press is cancelled; the stop callback runs in
    // both cases.
    tryAwaitRelease()
    onStopRecording()
}
