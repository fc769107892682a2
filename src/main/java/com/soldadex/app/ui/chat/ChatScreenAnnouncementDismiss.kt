/*
 * Serves as a no-argument callback that passes false to the announcement dialog's shown-state
 * setter and resets the announcement input to an empty string.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

internal class ChatScreenAnnouncementDismiss(
    private val showAnnouncementDialogState: MutableState<Boolean>,
    private val announcementInputState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setAnnouncementDialogShown(showAnnouncementDialogState, false)
        setChatScreenAnnouncementInput(announcementInputState, "")
    }
}
