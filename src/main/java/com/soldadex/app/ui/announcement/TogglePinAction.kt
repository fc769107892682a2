/*
 * A no-argument callback that asks the view model to flip one announcement's pin state.
 */
package com.soldadex.app.ui.announcement

import com.soldadex.app.data.model.GroupAnnouncement

/** 置顶 / 取消置顶 */
class TogglePinAction(
    private val viewModel: AnnouncementViewModel,
    private val groupId: Long,
    private val announcementId: Long,
    private val current: GroupAnnouncement
) : () -> Unit {
    /**
     * The target is the negation of the captured state, so isPinned true sends false.
     */
    override fun invoke() = viewModel.togglePin(groupId, announcementId, !current.isPinned)
}
