/*
 * Renders the moment feed tab by collecting the list, loading, paging and refresh state from
 * MomentViewModel and choosing between a loading box, an empty box and a lazy list inside a
 * pull-to-refresh box. Row actions write a moment id into one of two remembered states, one for
 * report and one for delete, and the screen shows the matching dialog while that state is
 * non-null; closing the dialog sets it back to null. Toasts from MomentViewModel and
 * CommonViewModel go to one snackbar host, and each is acknowledged only after its snackbar
 * finishes. DeleteMomentDialog is the confirmation dialog for the delete state.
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
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

/** The 时刻 tab: everyone's moments, newest first; pull to refresh, "#" for topics, "+" to publish. */
@Composable
fun MomentTabScreen(
    onOpenPublish: () -> Unit,
    onOpenDetail: (Long) -> Unit,
    onOpenUser: (Long) -> Unit,
    onOpenTagSquare: () -> Unit,
    viewModel: MomentViewModel = viewModel()
) {
    // moments, loading and hasMore stay as State objects instead of delegated values because they
    // are handed to MomentListContent as they are.
    val moments = viewModel.moments.collectAsState()
    val loading = viewModel.loading.collectAsState()
    val hasMore = viewModel.hasMore.collectAsState()
    val refreshing by viewModel.refreshing.collectAsState()
    // A second view model that owns the report dialog and a separate toast stream.
    val commonModel: CommonViewModel = viewModel()
    // Null means no dialog. remember keeps these values across recompositions but not across
    // configuration changes.
    val reportMomentId = remember { mutableStateOf<Long?>(null) }
    val deleteMomentId = remember { mutableStateOf<Long?>(null) }

    // Runs on each entry, so a moment published, deleted or reacted to elsewhere shows here.
    LaunchedEffect(Unit) { viewModel.refresh("list") }
    // collectLatest cancels a snackbar that is still showing when a newer message arrives, so
    // toastShown is skipped for the cancelled one.
    val snackHost = remember { SnackbarHostState() }
    LaunchedEffect(Unit) { viewModel.toast.collectLatest { showMomentToast(it, snackHost, viewModel) } }
    LaunchedEffect(Unit) {
        // Only null is skipped here, so unlike showMomentToast a blank string still shows an empty
        // snackbar.
        commonModel.toast.collectLatest { if (it != null) { snackHost.showSnackbar(it); commonModel.toastShown() } }
    }

    // Zero content insets stop Scaffold from adding system-bar padding, so padding carries only
    // the top bar's space.
    Scaffold(
        topBar = { AppleNavTopBar("时刻", actions = { MomentTabTopBarActions(onOpenTagSquare, onOpenPublish) }) },
        snackbarHost = { TopSnackbarHost(snackHost) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = refreshing && moments.value.isNotEmpty(),
            onRefresh = { viewModel.refresh() },
            modifier = Modifier.fillMaxSize().padding(padding)
        ) {
            // Case order matters, and the refresh indicator only shows over a non-empty list. For
            // example, refreshing with 0 items gives LoadingBox alone, not refreshing with 0 items
            // gives "暂无时刻", and refreshing with 5 items gives the list plus the indicator.
            when {
                refreshing && moments.value.isEmpty() -> LoadingBox()
                moments.value.isEmpty() -> EmptyBox("暂无时刻")
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    content = MomentListContent(moments, onOpenDetail, onOpenUser, viewModel, reportMomentId, deleteMomentId, loading, hasMore)
                )
            }
        }
    }

    // Dismissing resets the id to null, which drops the dialog on the next recomposition.
    reportMomentId.value?.let { id ->
        ReportDialog(targetType = 1, targetId = id, viewModel = commonModel, onDismiss = { reportMomentId.value = null })
    }

    // The dialog stays up while deleteMomentId is non-null, so each path that closes it has to
    // clear that state.
    if (deleteMomentId.value != null) {
        DeleteMomentDialog(ConfirmDeleteMomentAction(viewModel, deleteMomentId), ClearDeleteMomentAction(deleteMomentId))
    }
}

/** "删除动态" confirmation; dismissing it keeps the moment. */
@Composable
internal fun DeleteMomentDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside the dialog and pressing 取消 share onDismiss, so they behave the same.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("删除动态") },
        text = { Text("确定要删除该动态吗？此操作不可撤销。") },
        confirmButton = {
            TextButton(onClick = onConfirm) { Text("删除", color = MaterialTheme.colorScheme.error) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}
