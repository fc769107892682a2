/*
 * Renders an overflow button in the vote detail top bar, but only for a loaded vote with status 1
 * whose viewer is a manager or its creator. The showMoreMenu flag is set by the button and cleared
 * by the dropdown's dismiss request. The dropdown content receives the confirmation flags, view
 * model and group id.
 */
package com.soldadex.app.ui.vote

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.model.GroupVote

/**
 * 投票详情页顶栏操作。
 */
@Composable
internal fun RowScope.TopBarActions(
    currentDetail: GroupVote?,
    myRole: State<Int>,
    showMoreMenu: MutableState<Boolean>,
    viewModel: VoteViewModel,
    groupId: Long,
    showCloseConfirm: MutableState<Boolean>,
    showDeleteConfirm: MutableState<Boolean>
) {
    // Only role values 1 (leader) and 2 (admin) grant management; any other role must be the
    // vote's creator to see the menu.
    val canManage = (myRole.value == 1) || (myRole.value == 2)
    // A null detail never counts as creator; the comparison is against the logged-in session's
    // user id.
    val isCreator = currentDetail != null && currentDetail.creatorId == SessionManager.userId

    // Role alone is not enough: any status other than 1 hides the menu, even for managers.
    if (currentDetail != null && (canManage || isCreator) && currentDetail.status == 1) {
        Box {
            // The click and dismiss lambdas are remembered, so the same instances are reused
            // across recompositions.
            IconButton(
                onClick = remember { { showMoreMenu.value = true } },
                modifier = Modifier.size(36.dp)
            ) {
                Icon(Icons.Filled.MoreVert, contentDescription = "更多")
            }
            // isAdmin receives canManage, so a creator without role 1 or 2 opens this menu with
            // isAdmin false.
            DropdownMenu(
                expanded = showMoreMenu.value,
                onDismissRequest = remember { { showMoreMenu.value = false } },
                content = {
                    VoteMoreMenuContent(
                        isAdmin = canManage,
                        currentDetail = currentDetail,
                        showMoreMenu = showMoreMenu,
                        viewModel = viewModel,
                        groupId = groupId,
                        showCloseConfirm = showCloseConfirm,
                        showDeleteConfirm = showDeleteConfirm
                    )
                }
            )
        }
    }
}
