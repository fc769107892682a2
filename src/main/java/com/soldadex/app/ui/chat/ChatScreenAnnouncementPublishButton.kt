package com.soldadex.app.ui.chat

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ChatScreenAnnouncementPublishButton(
    private val isAdmin: Boolean,
    private val viewModel: ChatViewModel,
    private val announcementInputState: MutableState<String>,
    private val showAnnouncementDialogState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Non-admins get no button at all rather than a disabled one. The click handler is rebuilt
        // on every recomposition.
        if (isAdmin) {
            TextButton(onClick = PublishAnnouncementAction(viewModel, announcementInputState, showAnnouncementDialogState)) { PublishButtonLabel() }
        }
    }
}
