/*
 * Shows either the users followed or the followers, depending on whether type equals "following",
 * using lists and paging flags held by MomentViewModel. The list is refreshed when the screen
 * opens or type changes. Further pages are requested by a loader row at the bottom. Toast messages
 * from the view model appear as snackbars. Tapping a row passes its userId to onOpenUser.
 */
package com.soldadex.app.ui.moment

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.soldadex.app.data.model.FollowUser
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.Avatar
import com.soldadex.app.ui.components.EmptyBox
import com.soldadex.app.ui.theme.AppleSecondary

import kotlinx.coroutines.flow.collectLatest

/** 我的关注 / 我的粉丝列表，点击进入用户主页。[type] 为 "following" 时显示关注，否则显示粉丝。 */
@Composable
fun FollowListScreen(
    type: String,
    onBack: () -> Unit,
    onOpenUser: (Long) -> Unit,
    viewModel: MomentViewModel = viewModel()
) {
    // These collected flows recompose the screen on every emission, so new pages appear without
    // any manual refresh.
    val list by viewModel.followList.collectAsState()
    val hasMore by viewModel.followListHasMore.collectAsState()
    val toast by viewModel.toast.collectAsState()
    // Any type other than exactly "following" is treated as the follower list, here and in every
    // later branch.
    val title = if (type == "following") "我的关注" else "我的粉丝"

    // Keyed on type, so it runs on first composition and again whenever the caller switches
    // between the two lists.
    LaunchedEffect(type) {
        if (type == "following") viewModel.refreshFollowingList() else viewModel.refreshFollowerList()
    }

    // remember keeps one host across recompositions, so a snackbar being shown is not lost.
    val snackbarHostState = remember { SnackbarHostState() }
    // The Unit key starts one collector for the screen's lifetime. showSnackbar suspends until
    // dismissal, so toastShown runs after that, and collectLatest abandons it if a newer toast
    // arrives. Null or blank toasts are ignored.
    LaunchedEffect(Unit) {
        viewModel.toast.collectLatest { if (!it.isNullOrBlank()) { snackbarHostState.showSnackbar(it); viewModel.toastShown() } }
    }

    // Zero window insets stop the Scaffold from padding for system bars; the padding lambda still
    // carries the top bar height.
    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
        topBar = { AppleNavTopBar(title, onBack) }
    ) { padding ->
        if (list.isEmpty()) {
            // An empty list shows only this message and no loader row, so paging can start only
            // once the list holds at least one user.
            EmptyBox(
                if (type == "following") "你还没有关注任何人" else "暂无粉丝",
                Modifier.padding(padding)
            )
        } else {
            LazyColumn(
                Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // userId keys keep rows stable as pages append. A userId repeated in the list
                // would make LazyColumn fail on the duplicate key.
                items(list, key = { it.userId }) { user ->
                    FollowUserItem(user, onClick = { onOpenUser(user.userId) })
                }
                // 还有更多数据时在列表底部显示加载指示
                if (hasMore) item {
                    // Composed once it scrolls into view: it asks for the next page, again after
                    // each page that arrives.
                    LaunchedEffect(list.size) { viewModel.loadMoreFollowList(type == "following") }
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            }
        }
    }
}

/**
 * Renders one user as a rounded card with avatar, nickname and optional signature. The whole card
 * is one tap target that calls onClick.
 */
@Composable
private fun FollowUserItem(user: FollowUser, onClick: () -> Unit) {
    // Clipping before background rounds the surface. Clickable before padding makes the padded
    // area part of the tap target.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Avatar(user.avatar, 40)
        Spacer(Modifier.width(10.dp))
        // Weight gives the text column all width left after the avatar and spacer.
        Column(Modifier.weight(1f)) {
            Text(user.nickname, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // Blank signatures are skipped entirely, and long ones are cut to a single line.
            if (user.signature.isNotBlank()) {
                Text(user.signature, color = AppleSecondary, fontSize = 12.sp, maxLines = 1)
            }
        }
    }
}
