/*
 * Shows the paged list of system notices from NoticeViewModel. On first composition it asks for a
 * fresh first page. It shows a spinner until that page arrives, an empty message if none came, and
 * otherwise a lazy list. A trailing invisible item asks for the next page when it is composed.
 * Failures reach the user through the view model's toast flow, shown as a top snackbar. Tapping a
 * card or the top-bar action marks notices read on the server and then locally.
 */
package com.soldadex.app.ui.profile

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.soldadex.app.data.model.SystemNotice
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.EmptyBox
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.appleRed
import com.soldadex.app.ui.theme.appleSecondary
import kotlinx.coroutines.flow.collectLatest

/** The user's system notices, newest first; tapping an unread one marks it read. */
@Composable
fun NoticeListScreen(onBack: () -> Unit, viewModel: NoticeViewModel = viewModel()) {
    val list by viewModel.list.collectAsState()
    val loaded by viewModel.loaded.collectAsState()
    val hasMore by viewModel.hasMore.collectAsState()
    // Keyed on Unit, so this runs each time the screen enters composition, resetting to page 1
    // rather than keeping the old list.
    LaunchedEffect(Unit) { viewModel.refresh() }
    val snackbar = remember { SnackbarHostState() }
    // collectLatest cancels a snackbar still showing when a newer message arrives.
    LaunchedEffect(Unit) {
        viewModel.toast.collectLatest { msg ->
            if (!msg.isNullOrBlank()) {
                snackbar.showSnackbar(msg)
                // Resetting the flow to null lets an identical later message show again, since a
                // StateFlow skips a value equal to its current one.
                viewModel.toastShown()
            }
        }
    }

    Scaffold(
        topBar = {
            AppleNavTopBar("系统通知", onBack = onBack) {
                TextButton(onClick = viewModel::markAllRead, content = markAllReadLabel)
            }
        },
        snackbarHost = { TopSnackbarHost(snackbar) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0),
    ) { inner ->
        when {
            // loaded also becomes true after a failed first page, so a failure shows the empty
            // box, not an endless spinner.
            !loaded -> LoadingBox(Modifier.padding(inner))
            list.isEmpty() -> EmptyBox("暂无通知", Modifier.padding(inner))
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(inner),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Lazy list keys must be unique, so a notice id must not appear twice across
                // loaded pages.
                items(list, key = { it.id }) { notice ->
                    NoticeCard(notice, onClick = { viewModel.markRead(notice) })
                }
                // Reaching the end of the list requests the next page
                if (hasMore) {
                    // This item is composed only when scrolled near the end. Keying on list.size
                    // restarts the effect after each appended page while it stays visible. For
                    // example, 20 rows load, the item shows and page 2 is requested; at 40 rows it
                    // fires again. The view model's loading flag drops overlapping calls.
                    item { LaunchedEffect(list.size) { viewModel.loadMore() } }
                }
            }
        }
    }
}

/**
 * One notice. An unread one gets a red dot and a bold title.
 */
@Composable
private fun NoticeCard(notice: SystemNotice, onClick: () -> Unit) {
    // Only isRead 0 counts as unread. Any other value draws as read.
    val unread = notice.isRead == 0
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (unread) {
                Box(Modifier.size(8.dp).clip(CircleShape).background(appleRed))
                Spacer(Modifier.width(6.dp))
            }
            // weight(1f) lets the title take the width left over, so the time stays pinned at the
            // right edge.
            Text(
                notice.title,
                fontSize = 16.sp,
                fontWeight = if (unread) FontWeight.SemiBold else FontWeight.Normal,
                modifier = Modifier.weight(1f),
            )
            Text(notice.createTime, fontSize = 12.sp, color = appleSecondary)
        }
        Spacer(Modifier.height(6.dp))
        // The full content, with no line limit.
        Text(notice.content, fontSize = 14.sp, color = appleSecondary, lineHeight = 20.sp)
    }
}
