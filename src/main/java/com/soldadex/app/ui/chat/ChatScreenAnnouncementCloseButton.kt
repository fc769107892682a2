package com.soldadex.app.ui.chat

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ChatScreenAnnouncementCloseButton(
    private val showAnnouncementDialogState: MutableState<Boolean>,
    private val announcementInputState: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Kept across recompositions. The states are not remember keys, so passing other state
        // objects later keeps the old handler.
        val onDismiss = remember { ChatScreenAnnouncementDismiss(showAnnouncementDialogState, announcementInputState) }
        TextButton(onClick = onDismiss) { CloseButtonLabel() }
    }
}
