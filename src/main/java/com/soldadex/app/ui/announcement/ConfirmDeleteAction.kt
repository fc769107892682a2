/*
 * A no-argument callback that confirms deletion of one announcement in one group.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.runtime.MutableState

/** 确认删除公告 */
class ConfirmDeleteAction(
    private val viewModel: AnnouncementViewModel,
    private val groupId: Long,
    private val announcementId: Long,
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The dialog flag is cleared before the view model is asked to delete.
        showDeleteDialog.value = false
        viewModel.deleteAnnouncement(groupId, announcementId)
    }
}
