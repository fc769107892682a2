/*
 * Callable that hides the announcement dialog and discards any typed announcement text.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

/** 关闭公告对话框 */
internal class CloseAnnouncementDialogAction(
    private val showAnnouncementDialog: MutableState<Boolean>,
    private val announcementInput: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showAnnouncementDialog.value = false
        // Clearing the draft here means the input holds no old text the next time it is read.
        announcementInput.value = ""
    }
}
