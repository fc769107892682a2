/*
 * Shows one group vote in detail and lets the user vote, with management actions in the top bar.
 * VoteDetailScreen asks VoteViewModel to load the vote and the caller's role when it opens,
 * observes its state flows, and turns toasts into snackbars. Remembered local state holds
 * multi-choice picks and the menu and dialog flags. The body is a VoteHeaderCard, built from
 * InfoRow and DetailStatusBadge, followed by one OptionDetailItem per option. A single canVote
 * flag switches every option between selectable input and a results view. Single-choice votes are
 * cast on tap; multi-choice picks build up to the limit and are cast with a confirm button.
 */
package com.soldadex.app.ui.vote

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.data.model.GroupVote
import com.soldadex.app.data.model.VoteOption
import com.soldadex.app.ui.components.Avatar
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.components.PrimaryButton
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleGreen
import com.soldadex.app.ui.theme.appleOrange
import com.soldadex.app.ui.theme.appleRed
import com.soldadex.app.ui.theme.appleSecondary
import kotlinx.coroutines.flow.collectLatest

/**
 * Loads the vote and the caller's role for the group. While the vote is open, admins (role 1 or 2)
 * get pin, close and delete actions and its creator close and delete, and everyone gets voting or
 * results depending on status and whether they have voted.
 */
@Composable
fun VoteDetailScreen(
    groupId: Long,
    voteId: Long,
    onBack: () -> Unit,
    viewModel: VoteViewModel = viewModel()
) {
    val detail by viewModel.detail.collectAsState()
    val toast by viewModel.toast.collectAsState()
    // Kept as a State object rather than delegated, so the whole holder can be handed to
    // TopBarActions along with the viewModel.
    val myRole = viewModel.myRole.collectAsState()
    // Keyed on both ids, so both loads run again whenever either id changes; detail is requested
    // before role within the same coroutine.
    LaunchedEffect(groupId, voteId) { viewModel.loadDetail(groupId, voteId); viewModel.loadMyRole(groupId) }
    val snackbarHostState = remember { SnackbarHostState() }
    // collectLatest cancels a snackbar still waiting when a newer toast arrives, so toastShown
    // runs only for the snackbar that was actually dismissed.
    LaunchedEffect(Unit) { viewModel.toast.collectLatest(VoteToastEffect(snackbarHostState, viewModel)) }

    // A snapshot list, so size and contains reads inside composition recompose when picks change.
    // It is remembered with no key, so picks last only while this screen stays composed.
    val selectedOptionIds = remember { mutableStateListOf<Long>() }
    // These three flags are passed as MutableState holders rather than values, so TopBarActions
    // can open the menu and the dialogs drawn at the end of this function.
    val showCloseConfirm = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val showMoreMenu = remember { mutableStateOf(false) }
    // A plain local copy of the delegated detail, because a delegated property cannot be
    // smart-cast; it gives the let block and the click lambdas one stable value.
    val currentDetail = detail

    Scaffold(
        topBar = {
            AppleNavTopBar(
                title = "投票详情",
                onBack = onBack,
                actions = {
                    // 群主/管理员可置顶、关闭、删除；发起人可关闭、删除（仅进行中的投票）
                    TopBarActions(currentDetail, myRole, showMoreMenu, viewModel, groupId, showCloseConfirm, showDeleteConfirm)
                }
            )
        },
        snackbarHost = { TopSnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0,0,0,0)
    ) { inner ->
        currentDetail?.let { d ->
            val canVote = d.status == 1 && !d.hasVoted
            // Clamped to at least one, so a maxChoices of 0 or -1 still allows a single pick. The
            // header card shows the raw value instead.
            val maxChoices = if (d.maxChoices >= 1) d.maxChoices else 1
            // Only voteType 2 takes the checkbox and confirm path. Type 3 (anonymous) and any
            // other type fall into the tap-to-vote single-choice branch.
            val isMulti = d.voteType == 2
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(inner)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                // 投票卡片
                VoteHeaderCard(d)
                Spacer(Modifier.height(16.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "选项",
                        modifier = Modifier.weight(1f),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // Shows the pick counter, such as "已选 1/3" with one option picked out of a
                    // limit of 3, only while the user can still vote on a multi-choice vote.
                    if (canVote && isMulti) {
                        Text(
                            text = "已选 ${selectedOptionIds.size}/${maxChoices}",
                            color = appleSecondary,
                            fontSize = 12.sp
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                // Each option gets its own click lambda that captures opt, so the toggle or cast
                // below acts on that option's id.
                d.options.forEach { opt ->
                    OptionDetailItem(
                        option = opt,
                        canVote = canVote,
                        isMulti = isMulti,
                        isSelected = selectedOptionIds.contains(opt.optionId),
                        onClick = {
                            if (!canVote) return@OptionDetailItem
                            if (isMulti) {
                                // 多选：toggle，受 maxChoices 限制
                                if (opt.optionId in selectedOptionIds) {
                                    // Tapping an already picked option removes it even when the
                                    // limit is reached, so the user can swap picks.
                                    selectedOptionIds.remove(opt.optionId)
                                } else {
                                    // With maxChoices 2 and picks [5, 7], tapping option 9 fails
                                    // this check and shows the limit toast instead of adding it.
                                    if (selectedOptionIds.size < maxChoices) {
                                        selectedOptionIds.add(opt.optionId)
                                    } else {
                                        viewModel.toast("最多可选 ${maxChoices} 项")
                                    }
                                }
                            } else {
                                // 单选：直接投
                                viewModel.castVote(groupId, voteId, listOf(opt.optionId))
                            }
                        }
                    )
                    Spacer(Modifier.height(8.dp))
                }

                // 多选投票 CTA
                if (canVote && isMulti) {
                    Spacer(Modifier.height(8.dp))
                    // Disabled until at least one option is picked. The snapshot list itself is
                    // passed to castVote as the list of option ids.
                    PrimaryButton(
                        text = "确认投票",
                        onClick = { viewModel.castVote(groupId, voteId, selectedOptionIds) },
                        enabled = selectedOptionIds.isNotEmpty()
                    )
                }

                // 投票操作提示
                if (canVote) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = if (isMulti) "勾选选项后点击底部「确认投票」" else "点击选项即可投票",
                        modifier = Modifier.fillMaxWidth(),
                        color = appleSecondary,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                }
                Spacer(Modifier.height(24.dp))
            }
        } ?: LoadingBox(Modifier.padding(inner))
    }

    // 关闭投票确认对话框
    if (showCloseConfirm.value) {
        // Drawn after the Scaffold so it overlays the whole screen. The flag is reset right after
        // closeVote is called, whatever that call returns.
        AlertDialog(
            onDismissRequest = { showCloseConfirm.value = false },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.closeVote(groupId, voteId)
                    showCloseConfirm.value = false
                }) { Text("关闭", color = appleRed) }
            },
            dismissButton = { TextButton(onClick = { showCloseConfirm.value = false }) { Text("取消") } },
            title = { Text("关闭投票") },
            text = { Text("关闭后将不再接受投票，确认关闭？") }
        )
    }
    // 删除投票二次确认
    if (showDeleteConfirm.value) {
        // onBack is handed to deleteVote as its callback rather than called here, so leaving the
        // screen is up to the view model. The dialog closes at once either way.
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = false },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteVote(groupId, voteId) { onBack() }
                    showDeleteConfirm.value = false
                }) { Text("删除", color = appleRed) }
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirm.value = false }) { Text("取消") } },
            title = { Text("删除投票") },
            text = { Text("删除后无法恢复，确认要删除这个投票？") }
        )
    }
}

/**
 * Builds the summary card. The description, deadline and creation-time rows are skipped when their
 * strings are blank, while the type, creator and voter-count rows always appear.
 */
@Composable
private fun VoteHeaderCard(d: GroupVote) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = d.title,
                modifier = Modifier.weight(1f),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            DetailStatusBadge(status = d.status, hasVoted = d.hasVoted)
        }
        if (d.description.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(text = d.description, color = appleSecondary, fontSize = 14.sp, lineHeight = 20.sp)
        }
        Spacer(Modifier.height(12.dp))
        // Type 2 reads, for example, "多选 · 最多 3 项" with the unclamped maxChoices. Type 3 is
        // labelled anonymous, and every other value is labelled single-choice.
        InfoRow("类型", when (d.voteType) {
            2 -> "多选 · 最多 ${d.maxChoices} 项"
            3 -> "匿名投票"
            else -> "单选"
        })
        if (d.deadline.isNotBlank()) InfoRow("截止时间", d.deadline)
        // 发起人
        val creatorRowMod = Modifier.fillMaxWidth().padding(vertical = 4.dp)
        Row(modifier = creatorRowMod, verticalAlignment = Alignment.CenterVertically) {
            Text(text = "发起人", modifier = Modifier.width(72.dp), color = appleSecondary, fontSize = 13.sp)
            Avatar(url = d.creatorAvatar, size = 20)
            Spacer(Modifier.width(8.dp))
            Text(
                text = d.creatorNickname.ifBlank { "群成员" },
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp
            )
        }
        InfoRow("参与人数", "${d.totalVoters} 人")
        if (d.createTime.isNotBlank()) InfoRow("创建时间", d.createTime)
    }
}

/**
 * Shows one label and value pair. The fixed 72.dp label width lines up every value in a column
 * down the card.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    val rowMod = Modifier.fillMaxWidth().padding(vertical = 4.dp)
    Row(modifier = rowMod, verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, modifier = Modifier.width(72.dp), color = appleSecondary, fontSize = 13.sp)
        Text(text = value, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
    }
}

@Composable
private fun DetailStatusBadge(status: Int, hasVoted: Boolean) {
    // Status 0 means closed, and status 1 splits into voted or open. Any other status value is
    // labelled deleted.
    val (label, color) = when (status) {
        0 -> "已关闭" to appleSecondary
        1 -> if (hasVoted) "已投票" to appleGreen else "进行中" to appleOrange
        else -> "已删除" to appleSecondary
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Text(text = label, color = color, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Draws one option in one of two modes. While canVote is true it is a tappable input, with a
 * checkbox for multi-choice. Otherwise it shows percent, a progress bar and a vote count, with the
 * user's own choice marked.
 */
@Composable
private fun OptionDetailItem(
    option: VoteOption,
    canVote: Boolean,
    isMulti: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val borderColor = when {
        isSelected -> appleBlue
        canVote -> MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
        else -> MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
    }
    // 背景：选中 / 我投过（投票结束或已投后）/ 默认
    val bgMod = when {
        isSelected -> Modifier.background(appleBlue.copy(alpha = 0.06f))
        option.votedByMe && !canVote -> Modifier.background(appleBlue.copy(alpha = 0.04f))
        else -> Modifier.background(MaterialTheme.colorScheme.surface)
    }
    // Clicks attach only in voting mode. Because clip comes before this in the chain, the ripple
    // follows the rounded corners, and because padding comes after it, the padded area is
    // touchable too.
    val clickMod = if (canVote) Modifier.clickable(onClick = onClick) else Modifier
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .then(bgMod)
            .then(clickMod)
            .padding(horizontal = 14.dp, vertical = 12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (canVote && isMulti) {
                Checkbox(
                    checked = isSelected,
                    onCheckedChange = { onClick() },
                    modifier = Modifier.size(20.dp),
                    colors = CheckboxDefaults.colors(checkedColor = appleBlue)
                )
                Spacer(Modifier.width(8.dp))
            }
            Text(
                text = option.content,
                modifier = Modifier.weight(1f),
                color = if (option.votedByMe && !canVote) appleBlue else MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = if (option.votedByMe && !canVote) FontWeight.Medium else FontWeight.Normal
            )
            // 「我选的」标记（已投票后显示）
            if (option.votedByMe && !canVote) {
                Text(
                    text = "已投",
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(appleBlue.copy(alpha = 0.1f))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = appleBlue,
                    fontSize = 11.sp
                )
                Spacer(Modifier.width(8.dp))
            }
            // 已投票或截止：显示比例
            if (!canVote) {
                Text(
                    text = "${option.percent}%",
                    color = appleSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
        if (!canVote) {
            Spacer(Modifier.height(8.dp))
            LinearProgressIndicator(
                progress = { (option.percent / 100f).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                color = if (option.votedByMe) appleBlue else appleOrange.copy(alpha = 0.7f),
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = "${option.voteCount} 票",
                color = appleSecondary, fontSize = 11.sp
            )
        }
    }
}
