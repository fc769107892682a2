/*
 * Draws an overflow menu, for users who can manage the announcement, to edit it, toggle its pin or
 * ask to delete it. Menu visibility and the delete dialog both run through MutableState flags the
 * caller owns, so the caller hosts the dialog. Each item closes the menu before it acts.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.soldadex.app.data.model.GroupAnnouncement

internal class AnnouncementDetailNavActions(
    private val canManage: Boolean,
    private val showMoreMenu: MutableState<Boolean>,
    private val onOpenEdit: () -> Unit,
    private val announcement: GroupAnnouncement?,
    private val viewModel: AnnouncementViewModel,
    private val groupId: Long,
    private val announcementId: Long,
    private val showDeleteDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // When canManage is false nothing is emitted.
        if (canManage) {
            Box(modifier = Modifier) {
                IconButton(onClick = { showMoreMenu.value = true }, content = { Icon(Icons.Default.MoreVert, contentDescription = null) })
                // The icon button sets showMoreMenu to true to open the menu, and dismissing the
                // menu sets it back to false.
                DropdownMenu(expanded = showMoreMenu.value, onDismissRequest = { showMoreMenu.value = false }) {
                    DropdownMenuItem(text = { Text("编辑") }, onClick = { showMoreMenu.value = false; onOpenEdit() }, leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) })
                    // The pin item appears only once the announcement is non-null; until then only
                    // edit and delete show.
                    announcement?.let { a ->
                        DropdownMenuItem(text = { Text(if (a.isPinned) "取消置顶" else "置顶") }, onClick = { showMoreMenu.value = false; viewModel.togglePin(groupId, announcementId, !a.isPinned) }, leadingIcon = { Icon(Icons.Default.Star, contentDescription = null) })
                    }
                    // Delete only sets showDeleteDialog, so the caller can confirm before anything
                    // is deleted.
                    DropdownMenuItem(text = { Text("删除") }, onClick = { showMoreMenu.value = false; showDeleteDialog.value = true }, leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) })
                }
            }
        }
    }
}
