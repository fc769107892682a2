/*
 * Renders one group's votes from VoteViewModel's StateFlows, which are collected as Compose state
 * so the screen recomposes on every emission. Changing groupId triggers a refresh, a trailing list
 * item asks for the next page, and toast messages go to a snackbar and are then acknowledged back
 * to the view model. The screen shows a loading box, an empty box or the list, chosen from
 * refreshing and whether the list is empty. Each vote becomes a VoteCard, which shows up to two
 * OptionPreviewRow bars and a StatusBadge derived from the status code.
 */
package com.soldadex.app.ui.vote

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.data.model.GroupVote
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.EmptyBox
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleGreen
import com.soldadex.app.ui.theme.appleOrange
import com.soldadex.app.ui.theme.appleSecondary
import kotlinx.coroutines.flow.collectLatest

/**
 * 群投票列表页
 *
 * - 触底加载更多
 * - 每条投票卡片：标题 + 描述预览 + 参与人数 + 截止时间 + 进度概览
 * - 右上角"+"新建，点卡片跳详情
 */
@Composable
fun VoteListScreen(
    groupId: Long,
    onBack: () -> Unit,
    onOpenDetail: (Long) -> Unit,
    onOpenCreate: () -> Unit,
    viewModel: VoteViewModel = viewModel()
) {
    // 列表状态
    val list by viewModel.list.collectAsState()
    // refreshing decides between the loading, empty and list branches, while loading only stops a
    // second loadMore call from the bottom of the list.
    val refreshing by viewModel.refreshing.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val hasMore by viewModel.hasMore.collectAsState()
    val toast by viewModel.toast.collectAsState()

    // 进入页面拉列表
    LaunchedEffect(groupId) { viewModel.refresh(groupId) }

    // remember keeps one SnackbarHostState across recompositions, so the collector below and
    // TopSnackbarHost work on the same host.
    val snackHost = remember { SnackbarHostState() }
    // The Unit key starts this collector once while the screen is in composition. Recomposition or
    // a new groupId does not restart it.
    LaunchedEffect(Unit) {
        // collectLatest cancels a snackbar still on screen when a newer message arrives, and
        // toastShown is then skipped for the cancelled one. Blank messages are ignored.
        viewModel.toast.collectLatest { msg ->
            if (!msg.isNullOrBlank()) {
                // showSnackbar suspends until the snackbar is dismissed or times out, so
                // toastShown runs only after the message has left the screen.
                snackHost.showSnackbar(msg)
                viewModel.toastShown()
            }
        }
    }

    Scaffold(
        topBar = {
            AppleNavTopBar("群投票", onBack = onBack, actions = {
                IconButton(onClick = onOpenCreate) {
                    Icon(Icons.Default.Add, contentDescription = "新建投票", tint = appleBlue)
                }
            })
        },
        snackbarHost = { TopSnackbarHost(snackHost) },
        containerColor = MaterialTheme.colorScheme.background,
        // 内容区不额外消费系统 inset
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        if (refreshing && list.isEmpty()) {
            // The full-screen spinner appears only when nothing is loaded yet. A refresh over
            // existing items keeps the list visible.
            LoadingBox(Modifier.padding(padding))
        } else if (list.isEmpty() && !refreshing) {
            EmptyBox("群里还没有投票，发起第一个吧", Modifier.padding(padding))
        } else {
            // This branch is reached whenever the list is non-empty, including during a refresh.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // voteId is the item key, so every voteId in the list must be unique, because
                // LazyColumn rejects duplicate keys. The key also keeps each card's identity when
                // items shift.
                items(list, key = { it.voteId }) { vote ->
                    VoteCard(vote, onClick = { onOpenDetail(vote.voteId) })
                }
                // 触底加载更多
                if (hasMore) {
                    // LazyColumn composes this extra item only when it scrolls into view, so its
                    // effect runs once the user reaches the end of the loaded votes.
                    item {
                        // Keying on list.size restarts the effect after a page is appended. For
                        // example, going from 20 to 40 items while this row is still visible
                        // requests the next page. If loading is true when the effect runs, the
                        // call is skipped until the size changes again.
                        LaunchedEffect(list.size) {
                            if (!loading) viewModel.loadMore()
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun VoteCard(vote: GroupVote, onClick: () -> Unit) {
    // Modifier order matters here. clip comes before background and clickable, so both the fill
    // and the ripple take the rounded shape. clickable comes before padding, so the 14dp padding
    // is also tappable.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(14.dp)
    ) {
        // 标题行 + 状态徽章
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title the width left after the badge, so a long title is
            // ellipsized and the badge stays visible.
            Text(
                vote.title,
                modifier = Modifier.weight(1f),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(Modifier.width(8.dp))
            StatusBadge(vote.status, vote.hasVoted)
        }

        // A blank description drops both the text and its spacer, so the card does not keep an
        // empty gap.
        if (vote.description.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(
                vote.description,
                color = appleSecondary,
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                lineHeight = 19.sp
            )
        }

        // 选项预览 + 进度条（最多展示 2 个选项的粗略进度）
        if (vote.options.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            // Only the first two options in list order are previewed. A 6dp spacer follows every
            // row, including the last one.
            vote.options.take(2).forEach { op ->
                OptionPreviewRow(op.content, op.percent, op.votedByMe)
                Spacer(Modifier.height(6.dp))
            }
            // This line appears only with three or more options. It is plain text, so tapping it
            // goes through the card's onClick to the detail screen.
            if (vote.options.size > 2) {
                Text(
                    "查看全部 ${vote.options.size} 个选项",
                    color = appleBlue,
                    fontSize = 12.sp
                )
            }
        }

        Spacer(Modifier.height(8.dp))
        // 底部信息行：参与人数 + 截止时间
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted creator/participants text shrinks and ellipsizes first, so the deadline
            // on the right keeps its full width.
            Text(
                "${vote.creatorNickname} · ${vote.totalVoters}人参与",
                modifier = Modifier.weight(1f),
                color = appleSecondary,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The deadline string is shown exactly as received, and the label is omitted when the
            // string is blank.
            if (vote.deadline.isNotBlank()) {
                Text(
                    "截止 ${vote.deadline}",
                    color = appleSecondary,
                    fontSize = 12.sp,
                    maxLines = 1
                )
            }
        }
    }
}

@Composable
private fun OptionPreviewRow(content: String, percent: Int, votedByMe: Boolean) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                content,
                modifier = Modifier.weight(1f),
                color = if (votedByMe) appleBlue else MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(Modifier.width(8.dp))
            Text("$percent%", color = appleSecondary, fontSize = 12.sp)
        }
        Spacer(Modifier.height(4.dp))
        // percent is clamped into the 0..1 range the indicator expects. For example, 37 gives
        // 0.37, 150 gives 1.0 and -5 gives 0.0. The lambda is re-created only when percent
        // changes.
        val prog = remember(percent) { { (percent / 100f).coerceIn(0f, 1f) } }
        LinearProgressIndicator(
            progress = prog,
            modifier = Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)),
            color = if (votedByMe) appleBlue else appleOrange.copy(alpha = 0.7f),
            trackColor = MaterialTheme.colorScheme.surfaceVariant
        )
    }
}

@Composable
private fun StatusBadge(status: Int, hasVoted: Boolean) {
    // Status 1 is the only open state, and only there does hasVoted switch the label between voted
    // and in progress. Any status other than 0 or 1 shows the deleted label.
    val (label, color) = when (status) {
        0 -> "已关闭" to appleSecondary
        1 -> if (hasVoted) "已投票" to appleGreen else "进行中" to appleOrange
        else -> "已删除" to appleSecondary
    }
    // The badge background is the label color at 12% alpha, so each state gets a matching pale
    // tint behind its text.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = 8.dp, vertical = 3.dp)
    ) {
        Text(label, color = color, fontSize = 11.sp, fontWeight = FontWeight.Medium)
    }
}
