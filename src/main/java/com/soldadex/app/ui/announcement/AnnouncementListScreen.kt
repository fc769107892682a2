/*
 * Shows one group's announcements as cards, with the pinned list first and the regular list after
 * it, all driven by state flows collected from AnnouncementViewModel. The screen refreshes the
 * view model for the group on entry and whenever groupId changes. It then picks a loading, empty
 * or list state from the refreshing flag and the two lists. A footer item, shown while hasMore is
 * true, asks for the next page, and toast messages surface as snackbars. Taps and the add button
 * only invoke callbacks, leaving navigation to the caller.
 */
package com.soldadex.app.ui.announcement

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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

import com.soldadex.app.data.model.GroupAnnouncement
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.EmptyBox
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleOrange
import com.soldadex.app.ui.theme.appleSecondary

import kotlinx.coroutines.flow.collectLatest

/**
 * The default viewModel() resolves the instance from the nearest ViewModelStoreOwner, so the lists
 * and paging state outlive recomposition of this function.
 */
@Composable
fun AnnouncementListScreen(
    groupId: Long,
    onBack: () -> Unit,
    onOpenDetail: (Long) -> Unit,
    onOpenCreate: () -> Unit,
    viewModel: AnnouncementViewModel = viewModel(),
) {
    val list by viewModel.list.collectAsState()
    val pinnedList by viewModel.pinnedList.collectAsState()
    val refreshing by viewModel.refreshing.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val hasMore by viewModel.hasMore.collectAsState()
    val toast by viewModel.toast.collectAsState()
    // Runs on first composition and again whenever groupId changes, so switching groups reloads
    // both lists for the new id.
    LaunchedEffect(groupId) { viewModel.refresh(groupId) }
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, so one collector lives for the whole screen. showSnackbar suspends until the
    // snackbar is dismissed, so toastShown runs only after the message has been seen.
    // collectLatest cancels a snackbar that is still showing when a newer toast arrives. A null or
    // blank value, such as the one left by toastShown, is ignored.
    LaunchedEffect(Unit) {
        viewModel.toast.collectLatest { msg ->
            if (!msg.isNullOrBlank()) {
                snackbar.showSnackbar(msg)
                viewModel.toastShown()
            }
        }
    }

    val bg = MaterialTheme.colorScheme.background
    Scaffold(
        topBar = {
            AppleNavTopBar(
                title = "群公告",
                onBack = onBack,
                actions = {
                    IconButton(onClick = onOpenCreate) {
                        Icon(Icons.Default.Add, contentDescription = null)
                    }
                },
            )
        },
        snackbarHost = { TopSnackbarHost(snackbar) },
        containerColor = bg,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { inner ->
        when {
            // The spinner replaces the content only when there is nothing to show yet. For
            // example, refreshing with 0 pinned and 0 regular items gives LoadingBox.
            refreshing && list.isEmpty() && pinnedList.isEmpty() ->
                LoadingBox(Modifier.padding(inner))
            // Waiting for refreshing to be false keeps an in-flight first load from flashing the
            // empty message. If both lists are still empty after the refresh, the prompt appears.
            list.isEmpty() && pinnedList.isEmpty() && !refreshing ->
                EmptyBox("暂无公告，去发布第一条吧", Modifier.padding(inner))
            else -> {
                // Reached whenever either list has rows, including during a refresh, so earlier
                // rows stay visible while new data loads.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(inner),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Neither items call passes a key, so rows are tracked by their position in
                    // each list.
                    items(pinnedList) { item ->
                        AnnouncementCard(item, highlightPinned = true, onClick = { onOpenDetail(item.announcementId) })
                    }
                    items(list) { item ->
                        AnnouncementCard(item, highlightPinned = false, onClick = { onOpenDetail(item.announcementId) })
                    }
                    if (hasMore) {
                        // Reaching the end of the list requests the next page
                        item {
                            // Keyed on list.size, so the effect restarts when a page grows the
                            // list. With 20 rows and the footer visible, loadMore runs. When 40
                            // rows arrive and the footer is still on screen, it runs again. If a
                            // page adds no rows, the size is unchanged and no further request
                            // fires until the footer leaves and re-enters composition. The loading
                            // check reads the value at the moment the effect starts.
                            LaunchedEffect(list.size) { if (!loading) viewModel.loadMore() }
                            if (loading) {
                                LoadingBox(Modifier.fillMaxWidth().height(48.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun AnnouncementCard(
    announcement: GroupAnnouncement,
    highlightPinned: Boolean,
    onClick: () -> Unit,
) {
    // Modifier order matters here: clip comes before background and clickable so the fill and the
    // ripple follow the rounded corners, and padding comes last so the whole card, padding
    // included, responds to taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title only the width left after the pin icon and type tag, so a
            // long title is ellipsized instead of pushing the tag out of the row.
            Text(
                text = announcement.title.ifBlank { "无标题" },
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.width(8.dp))
            // The pin icon follows the item's own isPinned field, not which of the two lists it
            // was rendered from.
            if (announcement.isPinned) {
                Icon(
                    Icons.Default.PushPin,
                    contentDescription = "置顶",
                    modifier = Modifier.size(14.dp),
                    tint = appleOrange,
                )
                Spacer(Modifier.width(4.dp))
            }
            TypeTag(announcement.announcementType)
        }
        Spacer(Modifier.height(6.dp))
        // The content preview is capped at two lines with an ellipsis; the full text is left to
        // the detail screen opened via onClick.
        Text(
            text = announcement.content,
            fontSize = 14.sp,
            color = appleSecondary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 20.sp,
        )
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                announcement.publisherNickname.ifBlank { "群管理员" },
                fontSize = 12.sp,
                color = appleSecondary,
            )
            Spacer(Modifier.width(8.dp))
            Text("·", fontSize = 12.sp, color = appleSecondary)
            Spacer(Modifier.width(8.dp))
            // createTime is displayed exactly as stored, without any parsing. Its weight lets it
            // truncate to one line after the nickname takes its width.
            Text(
                announcement.createTime,
                fontSize = 12.sp,
                color = appleSecondary,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
internal fun TypeTag(type: Int) {
    // Only types 2, 3 and 4 get their own label and color. Every other value, including unknown
    // ones, falls back to the default label in the secondary color.
    val (label, color) = when (type) {
        2 -> "活动" to appleOrange
        3 -> "群规" to appleBlue
        4 -> "事件" to MaterialTheme.colorScheme.error
        else -> "公告" to appleSecondary
    }
    // The background is the label color at 12% alpha, so the tag text and its tint always share
    // one hue.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        Text(label, fontSize = 11.sp, color = color)
    }
}
