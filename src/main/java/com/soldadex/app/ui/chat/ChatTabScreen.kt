package com.soldadex.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.data.local.UnreadManager
import com.soldadex.app.data.model.MyGroupItem
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.Avatar
import com.soldadex.app.ui.components.EmptyBox
import com.soldadex.app.ui.group.GroupViewModel
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleRed
import com.soldadex.app.ui.theme.appleSecondary

/**
 * The chat tab: the groups I am in, most recently active first, each with its unread count. A tap
 * opens that group's chat. The list is fetched again each time the tab resumes.
 */
@Composable
fun ChatTabScreen(onOpenChat: (Long) -> Unit, viewModel: GroupViewModel = viewModel()) {
    val myGroups by viewModel.myGroups.collectAsState()
    val unreadMap by UnreadManager.unreadMap.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.loadMyGroups()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    Scaffold(topBar = { AppleNavTopBar("群聊") }) { innerPadding ->
        if (myGroups.isEmpty()) {
            EmptyBox("还没有加入信息共享社区", Modifier.padding(innerPadding))
        } else {
            LazyColumn(Modifier.padding(innerPadding)) {
                items(myGroups, key = { it.groupId }) { group ->
                    ChatTabRow(group, unreadMap[group.groupId] ?: 0) { onOpenChat(group.groupId) }
                    HorizontalDivider(Modifier.padding(start = 72.dp))
                }
            }
        }
    }
}

@Composable
private fun ChatTabRow(group: MyGroupItem, unreadCount: Int, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(44.dp)) {
            if (group.logo.isNotBlank()) {
                Avatar(group.logo, 44, shape = RoundedCornerShape(10.dp))
            } else {
                Box(
                    Modifier.size(44.dp).background(appleBlue.copy(alpha = 0.12f), RoundedCornerShape(10.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(group.groupName.take(1).ifEmpty { "#" }, color = appleBlue, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            }
            if (unreadCount > 0) {
                Box(
                    Modifier.align(Alignment.TopEnd).offset(x = 4.dp, y = (-4).dp).size(18.dp).background(appleRed, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(if (unreadCount > 99) "99+" else "$unreadCount", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(group.groupName, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${group.memberCount} 人", fontSize = 12.sp, color = appleSecondary)
        }
        Text(group.lastActiveTime.takeLast(8).take(5), fontSize = 11.sp, color = appleSecondary)
    }
}
