/*
 * Shows a user's profile page. It asks MomentViewModel to load the user for userId and shows a
 * loading box until userInfo is non-null. It then renders the avatar, nickname, signature, follow
 * counts and a follow toggle. Messages from two view models, MomentViewModel and CommonViewModel,
 * are sent to one snackbar host, and each is acknowledged after its snackbar is shown. Report and
 * block buttons set local flags that open dialogs drawn after the Scaffold, and both dialogs act
 * through CommonViewModel.
 */
package com.soldadex.app.ui.moment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.Avatar
import com.soldadex.app.ui.components.CommonViewModel
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.components.ReportDialog
import com.soldadex.app.ui.theme.AppleBlue
import com.soldadex.app.ui.theme.AppleSecondary
import kotlinx.coroutines.flow.collectLatest

/** 个人主页：头像 · 昵称 · 个性签名 · 关注数/粉丝数 · 关注按钮 */
@Composable
fun MomentUserScreen(
    userId: Long,
    onBack: () -> Unit,
    viewModel: MomentViewModel = viewModel()
) {
    // Each new userInfo value recomposes the screen; a null value is treated below as still
    // loading.
    val userInfo by viewModel.userInfo.collectAsState()
    val toast by viewModel.toast.collectAsState()
    // Both toast collectors use this one host, and showSnackbar lets only one snackbar show at a
    // time, so messages from either model appear in turn in the same place.
    val snackbarHostState = remember { SnackbarHostState() }
    val commonModel: CommonViewModel = viewModel()
    // 举报 / 拉黑
    var showReportDialog by remember { mutableStateOf(false) }
    var showBlockDialog by remember { mutableStateOf(false) }

    // Keyed on userId, so the load runs again if the screen is recomposed with a different id, but
    // not on ordinary recompositions.
    LaunchedEffect(userId) { viewModel.loadUserInfo(userId) }
    LaunchedEffect(Unit) {
        // collectLatest cancels the block for an older message when a newer one arrives.
        // showSnackbar suspends until the snackbar is dismissed, so toastShown runs only for a
        // message that stayed on screen until it was dismissed.
        viewModel.toast.collectLatest { msg ->
            if (!msg.isNullOrBlank()) {
                snackbarHostState.showSnackbar(msg)
                viewModel.toastShown()
            }
        }
    }
    // The report's and the block's outcome come from the shared view model.
    LaunchedEffect(Unit) {
        // Unlike the collector above, this one skips only null, so a blank string would still
        // reach showSnackbar.
        commonModel.toast.collectLatest { if (it != null) { snackbarHostState.showSnackbar(it); commonModel.toastShown() } }
    }

    Scaffold(
        topBar = { AppleNavTopBar("个人主页", onBack) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        val u = userInfo
        // u is a local copy of the delegated state, so the null check smart-casts it for the rest
        // of the branch.
        if (u == null) {
            LoadingBox(modifier = Modifier.padding(padding))
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 头像
                Avatar(url = u.avatar, size = 96)
                Spacer(Modifier.height(12.dp))
                Text(u.nickname, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                // A signature made only of whitespace counts as blank and gets the placeholder
                // text instead.
                if (u.signature.isNotBlank()) {
                    Text(
                        u.signature,
                        color = AppleSecondary,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(horizontal = 24.dp)
                    )
                } else {
                    Text("这个人很懒，什么都没留下", color = AppleSecondary, fontSize = 13.sp)
                }
                Spacer(Modifier.height(20.dp))
                // 关注 / 粉丝数
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surface)
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // Following and follower counts come from the same followCounts object and are
                    // split by a thin 1dp divider.
                    CountItem("关注", u.followCounts.followingCount)
                    Box(
                        modifier = Modifier
                            .width(1.dp)
                            .height(28.dp)
                            .background(AppleSecondary.copy(alpha = 0.2f))
                    )
                    CountItem("粉丝", u.followCounts.followerCount)
                }
                Spacer(Modifier.height(24.dp))
                // 关注按钮
                Button(
                    onClick = {
                        if (u.isFollowing) viewModel.unfollowUser(userId) else viewModel.followUser(userId)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp),
                    shape = RoundedCornerShape(22.dp),
                    colors = if (u.isFollowing) ButtonDefaults.outlinedButtonColors()
                    else ButtonDefaults.buttonColors(containerColor = AppleBlue)
                ) {
                    // The same isFollowing flag picks the action in onClick, the outlined or blue
                    // colors, and this label. All three change together when userInfo is updated.
                    Text(
                        if (u.isFollowing) "已关注" else "关注",
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }

                // 举报 / 拉黑（对自己不显示）
                if (userId != SessionManager.userId) {
                    Spacer(Modifier.height(12.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each button only sets a flag; the dialogs themselves are composed at the
                        // end of MomentUserScreen, outside the Scaffold.
                        TextButton(onClick = { showReportDialog = true }) {
                            Text("举报", color = AppleSecondary, fontSize = 13.sp)
                        }
                        TextButton(onClick = { showBlockDialog = true }) {
                            Text("拉黑", color = AppleSecondary, fontSize = 13.sp)
                        }
                    }
                }
            }
        }
    }

    // —— 举报弹窗 ——
    if (showReportDialog) {
        // Drawn outside the Scaffold content, so it overlays the whole screen. It gets
        // commonModel, the same instance whose toast flow is collected above, so its result
        // appears in this screen's snackbar.
        ReportDialog(
            onDismiss = { showReportDialog = false },
            targetType = 3,
            targetId = userId,
            viewModel = commonModel
        )
    }
    // —— 拉黑确认 ——
    if (showBlockDialog) {
        // The flag is cleared before blockUser is called, so the dialog closes at once. onBack
        // runs only if the callback reports ok; otherwise the user stays on this profile.
        AlertDialog(
            onDismissRequest = { showBlockDialog = false },
            title = { Text("拉黑用户") },
            text = { Text("确定要拉黑该用户吗？拉黑后对方的动态和消息将不会显示。") },
            confirmButton = {
                TextButton(onClick = {
                    showBlockDialog = false
                    commonModel.blockUser(userId) { ok -> if (ok) onBack() }
                }) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = { showBlockDialog = false }) { Text("取消") }
            }
        )
    }
}

/**
 * Stacks a count over its label. The Int is printed as-is through a string template, so 1200 shows
 * as "1200", with no grouping or short form.
 */
@Composable
private fun CountItem(label: String, count: Int) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text("$count", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(2.dp))
        Text(label, color = AppleSecondary, fontSize = 12.sp)
    }
}
