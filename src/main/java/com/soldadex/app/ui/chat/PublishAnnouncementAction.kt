/*
 * Callable that hands the typed announcement to the view model, then closes the dialog and clears
 * the draft.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

/** 发布公告 */
internal class PublishAnnouncementAction(
    private val viewModel: ChatViewModel,
    private val announcementInput: MutableState<String>,
    private val showAnnouncementDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The text is read before it is cleared below, so the view model receives the full draft.
        viewModel.publishAnnouncement(announcementInput.value)
        showAnnouncementDialog.value = false
        announcementInput.value = ""
    }
}
