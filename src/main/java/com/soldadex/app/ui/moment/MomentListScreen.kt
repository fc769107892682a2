/*
 * Shows one paged list of moments for the given mode, with loading and empty states and confirm
 * dialogs for reporting and deleting a moment. List data and paging flags come from
 * MomentViewModel as Compose state, while reports go through the shared CommonViewModel. A change
 * of mode starts a refresh, and item callbacks either call the view model or store an id that
 * opens a dialog. Toasts from both view models are collected by long-lived effects and shown
 * through one snackbar host.
 */
package com.soldadex.app.ui.moment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.CommonViewModel
import com.soldadex.app.ui.components.EmptyBox
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.components.ReportDialog
import com.soldadex.app.ui.components.TopSnackbarHost
import kotlinx.coroutines.flow.collectLatest

/**
 * 通用动态列表页：
 * - mode=my：自己的动态
 * - mode=following：关注的人的动态
 */
@Composable
fun MomentListScreen(
    /** 列表模式（my/following） */
    mode: String,
    /** 页面标题 */
    title: String,
    onBack: () -> Unit,
    onOpenDetail: (Long) -> Unit,
    onOpenUser: (Long) -> Unit,
    viewModel: MomentViewModel = viewModel()
) {
    // Each StateFlow is read as Compose state, so every new value recomposes this screen and picks
    // the branch below.
    val moments by viewModel.moments.collectAsState()
    val refreshing by viewModel.refreshing.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val hasMore by viewModel.hasMore.collectAsState()
    val toast by viewModel.toast.collectAsState()
    // The same instance is handed to ReportDialog, so the report's result comes back through this
    // model's toast.
    val commonModel: CommonViewModel = viewModel()

    // 待举报的动态ID（非null时展示举报弹窗）
    var reportMomentId by remember { mutableStateOf<Long?>(null) }
    // 待删除的动态ID（非null时展示确认弹窗）
    var deleteMomentId by remember { mutableStateOf<Long?>(null) }

    /** 切换模式或重新进入时刷新。 */
    LaunchedEffect(mode) {
        // Keyed on mode, this effect is cancelled and relaunched when mode changes, for example
        // from "my" to "following", which calls refresh("following").
        viewModel.refresh(mode)
    }

    // It is remembered so that both toast collectors share one host across recompositions. The
    // host shows one snackbar at a time, so a toast from one model waits while the other's is on
    // screen.
    val snackHost = remember { SnackbarHostState() }
    LaunchedEffect(Unit) {
        // collectLatest cancels a snackbar still on screen when a newer toast arrives, and
        // toastShown runs only after the current snackbar is dismissed. The collector lives as
        // long as this screen is composed.
        viewModel.toast.collectLatest { if (it != null) { snackHost.showSnackbar(it, duration = SnackbarDuration.Short); viewModel.toastShown() } }
    }
    // The report's outcome comes from the shared view model.
    LaunchedEffect(Unit) {
        commonModel.toast.collectLatest { if (it != null) { snackHost.showSnackbar(it); commonModel.toastShown() } }
    }

    // With zero content insets, the padding passed to the content covers the top bar and not the
    // system bars.
    Scaffold(
        topBar = { AppleNavTopBar(title = title, onBack = onBack) },
        snackbarHost = { TopSnackbarHost(snackHost) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        when {
            // Branch order matters. A refresh with an empty list shows the loader, but a refresh
            // with items already present falls through to the list, so existing items stay
            // visible.
            refreshing && moments.isEmpty() -> {
                /** 首次加载态。 */
                LoadingBox(modifier = Modifier.padding(padding))
            }
            // The loading flag is not checked here, so an empty list with no refresh running shows
            // the empty text.
            moments.isEmpty() && !refreshing -> {
                /** 空态文案按模式定制。 */
                EmptyBox(
                    text = when (mode) {
                        "my" -> "你还没有发布时刻，去发布第一条吧"
                        "following" -> "你关注的人还没有发布时刻"
                        else -> "暂无时刻"
                    },
                    modifier = Modifier.padding(padding)
                )
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(padding),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Report and delete only store the moment id in local state, which opens the
                    // matching dialog below. React and load-more go straight to the view model.
                    momentListItems(
                        moments = moments,
                        loading = loading,
                        hasMore = hasMore,
                        onOpenDetail = onOpenDetail,
                        onOpenUser = onOpenUser,
                        onReact = { id, type -> viewModel.react(id, type) },
                        onReport = { reportMomentId = it },
                        onDelete = { deleteMomentId = it },
                        onLoadMore = { viewModel.loadMore() }
                    )
                }
            }
        }
    }

    /** 举报弹窗。 */
    reportMomentId?.let { id ->
        ReportDialog(targetType = 1, targetId = id, viewModel = commonModel, onDismiss = { reportMomentId = null })
    }

    /** 删除确认弹窗。 */
    if (deleteMomentId != null) {
        // The confirm handler reads the id before clearing it, and clearing it closes the dialog.
        // Dismissing or cancelling clears it without deleting.
        AlertDialog(
            onDismissRequest = { deleteMomentId = null },
            title = { Text("删除动态") },
            text = { Text("确定要删除该动态吗？此操作不可撤销。") },
            confirmButton = {
                TextButton(onClick = {
                    deleteMomentId?.let { viewModel.deleteMoment(it) }
                    deleteMomentId = null
                }) {
                    // The error color marks this as the destructive choice.
                    Text("删除", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteMomentId = null }) { Text("取消") }
            }
        )
    }
}
