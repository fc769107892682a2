/*
 * Fills the more-actions dropdown with pin, close and delete items. Each item is driven by
 * MutableState flags that the caller owns and passes in. Every item sets showMoreMenu to false
 * first, so the menu closes whichever item is picked. Only the pin item is gated by isAdmin.
 */
package com.soldadex.app.ui.vote

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.soldadex.app.data.model.GroupVote

/** 投票更多菜单内容（置顶 / 关闭 / 删除） */
@Composable
internal fun ColumnScope.VoteMoreMenuContent(
    isAdmin: Boolean,
    currentDetail: GroupVote?,
    showMoreMenu: MutableState<Boolean>,
    viewModel: VoteViewModel,
    groupId: Long,
    showCloseConfirm: MutableState<Boolean>,
    showDeleteConfirm: MutableState<Boolean>,
) {
        // 置顶（仅管理员）
        if (isAdmin) {
            // The label is read from currentDetail, so it switches between pin and unpin as
            // isPinned changes.
            DropdownMenuItem(
                text = PinMenuItemLabel(currentDetail),
                onClick = {
                    showMoreMenu.value = false
                    currentDetail?.let {
                        // Sends the opposite state: a pinned vote sends false and an unpinned one
                        // sends true. With no detail loaded, the click only closes the menu.
                        viewModel.pinVote(groupId, it.voteId, !it.isPinned)
                    }
                }
            )
        }

        // Close and delete never call the view model here. They only swap the menu flag for their
        // confirmation flag.
        val onCloseVoteClick = remember {
            {
                showMoreMenu.value = false
                showCloseConfirm.value = true
            }
        }

        DropdownMenuItem(
            text = { Text("关闭投票") },
            onClick = onCloseVoteClick
        )

        val onDeleteClick = remember {
            {
                showMoreMenu.value = false
                showDeleteConfirm.value = true
            }
        }

        DropdownMenuItem(
            text = { Text("删除投票") },
            onClick = onDeleteClick
        )
}
