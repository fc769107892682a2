/*
 * Lists the groups the user has joined before, and tapping one passes its groupId to onOpenChat.
 * History is loaded once when the screen enters composition. The loading flag and the list
 * together choose between a spinner, an empty message and the list. View-model toasts are shown
 * one at a time in a top snackbar, and each is acknowledged afterwards.
 */
package com.soldadex.app.ui.group

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.EmptyBox
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.components.TopSnackbarHost

/**
 * 曾经加入过的信息共享社区：点击进入该社区聊天
 */
@Composable
fun GroupHistoryScreen(
    onBack: () -> Unit,
    onOpenChat: (Long) -> Unit,
    viewModel: GroupViewModel = viewModel()
) {
    val historyList by viewModel.historyList.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, so the history is requested once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadHistory() }
    LaunchedEffect(Unit) {
        // Plain collect waits for each showSnackbar to return before taking the next value. Null
        // values are skipped, and toastShown is called only after a message has been displayed.
        viewModel.toast.collect { msg ->
            if (msg != null) {
                snackbarHostState.showSnackbar(msg)
                viewModel.toastShown()
            }
        }
    }

    Scaffold(
        topBar = { AppleNavTopBar("历史社区", onBack) },
        snackbarHost = { TopSnackbarHost(snackbarHostState) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        when {
            // The order matters. The spinner appears only while loading with nothing to show; an
            // empty, finished list shows "暂无曾经加入过的社区"; any items show the list, even during a
            // reload.
            loading && historyList.isEmpty() -> LoadingBox(Modifier.padding(padding))
            historyList.isEmpty() -> EmptyBox("暂无曾经加入过的社区", Modifier.padding(padding))
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Items have no key, so positions identify rows. Each card's click sends that
                // row's groupId.
                items(historyList) { item ->
                    GroupSearchResultCard(item = item, onClick = { onOpenChat(item.groupId) })
                }
            }
        }
    }
}
