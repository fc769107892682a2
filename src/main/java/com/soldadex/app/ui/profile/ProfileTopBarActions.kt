/*
 * Supplies the trailing top-bar actions for the profile: a notification button with an unread
 * badge and an overflow menu whose single item requests account deletion. The count comes from a
 * NoticeViewModel, collected as Compose state and loaded once on entry. The menu item only sets
 * the caller's showDeleteAccountDialog flag to true, so the caller must show the dialog and reset
 * the flag.
 */
package com.soldadex.app.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun RowScope.ProfileTopBarActions(onOpenNoticeList: () -> Unit, showDeleteAccountDialog: MutableState<Boolean>) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // reuse the same NoticeViewModel and its count.
    val noticeViewModel: NoticeViewModel = viewModel()
    val unreadCount by noticeViewModel.unreadCount.collectAsState()
    
    // Keyed on Unit, so the load runs once when this enters composition, not on every
    // recomposition; later updates arrive through unreadCount.
    LaunchedEffect(Unit) {
        noticeViewModel.loadUnreadCount()
    }
    
    Box {
        IconButton(onClick = onOpenNoticeList) {
            Icon(
                imageVector = Icons.Default.Notifications,
                contentDescription = "未读通知"
            )
        }
        // Badge with the unread count, only when there is something unread
        if (unreadCount > 0) {
            Badge(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 4.dp, end = 4.dp)
            ) {
                Text(
                    text = if (unreadCount > 99) "99+" else unreadCount.toString(),
                    fontSize = androidx.compose.ui.unit.TextUnit(10f, androidx.compose.ui.unit.TextUnitType.Sp)
                )
            }
        }
    }
    // remember keeps the menu's open flag across recompositions; it starts closed and is cleared
    // on dismiss or after the item is chosen.
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { expanded = true }) {
            Icon(Icons.Default.MoreVert, contentDescription = "更多")
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            DropdownMenuItem(
                text = { Text("注销账号") },
                onClick = {
                    expanded = false
                    showDeleteAccountDialog.value = true
                }
            )
        }
    }
}
