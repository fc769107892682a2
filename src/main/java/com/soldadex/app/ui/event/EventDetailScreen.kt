/*
 * Builds the event detail screen. EventDetailScreen collects the view model's detail: while it is
 * null it shows LoadingBox, and once it is set it shows a LazyColumn whose rows come from
 * EventDetailLazyContent. The header, body, image strip and meta cards each build their part of
 * that content, and all the cards share DetailCard's rounded surface. Loading is keyed on eventId,
 * and view-model toasts are shown in a snackbar at the top. The delete confirmation is driven by
 * one remembered Boolean state, which the action objects receive so they can open and close the
 * dialog.
 */
package com.soldadex.app.ui.event

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.model.NearbyEvent
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.appleGreen
import com.soldadex.app.ui.theme.appleRed
import com.soldadex.app.ui.theme.appleSecondary
import kotlinx.coroutines.flow.collectLatest

/**
 * 事件详情页：标题/类型/等级、正文、图片、位置与统计。
 * 可点赞；发布者本人可删除，删除后返回。
 */
@Composable
fun EventDetailScreen(
    eventId: Long,
    onBack: () -> Unit,
    viewModel: EventViewModel = viewModel()
) {
    // Null until loadDetail delivers a result; both the top-bar actions and the body branch on it.
    val detail by viewModel.detail.collectAsState()
    // The MutableState itself, not its value, is handed to the show, hide and delete actions so
    // that they can flip it from outside this function.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }

    // Keyed on eventId, so navigating to another id cancels this effect and loads again;
    // recompositions with the same id do not reload.
    LaunchedEffect(eventId) { viewModel.loadDetail(eventId) }
    // Keyed on Unit, so one collector lives as long as this screen. With collectLatest, a new
    // toast cancels the handling of the previous one if it is still running.
    LaunchedEffect(Unit) {
        viewModel.toast.collectLatest { showSnackbarMessage(it, snackbar, viewModel) }
    }

    // A local copy is needed because detail is a delegated property and cannot be smart-cast;
    // event can be smart-cast, so it is non-null inside the lambdas below.
    val event = detail
    Scaffold(
        topBar = {
            AppleNavTopBar("事件详情", onBack) {
                if (event != null) {
                    IconButton(onClick = ToggleLikeAction(viewModel, event)) {
                        // The tint is the only visible sign of whether the current user has
                        // already liked the event.
                        Icon(Icons.Default.ThumbUp, "点赞", tint = if (event.likedByMe) appleGreen else appleSecondary)
                    }
                    // 仅发布者本人可删除
                    if (event.publisherId == SessionManager.userId) {
                        IconButton(onClick = ShowDeleteDialogAction(showDeleteDialog)) {
                            Icon(Icons.Default.Delete, "删除", tint = appleRed)
                        }
                    }
                }
            }
        },
        snackbarHost = { TopSnackbarHost(snackbar) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0)
    ) { paddingValues ->
        if (event == null) {
            // contentWindowInsets is zero, so paddingValues holds only the space the Scaffold
            // reserves for its bars.
            LoadingBox(Modifier.fillMaxSize().padding(paddingValues))
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = EventDetailLazyContent(event)
            )
        }
    }

    // The dialog is composed after and outside the Scaffold, and only while the flag is true. The
    // confirm button passes eventId and onBack to DeleteEventAction, while dismissing the dialog
    // and pressing "取消" both go through HideDeleteDialogAction.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = HideDeleteDialogAction(showDeleteDialog),
            title = { Text("删除事件") },
            text = { Text("确定要删除该事件吗？此操作不可撤销。") },
            confirmButton = {
                TextButton(onClick = DeleteEventAction(viewModel, eventId, showDeleteDialog, onBack)) {
                    Text("删除", color = appleRed)
                }
            },
            dismissButton = {
                TextButton(onClick = HideDeleteDialogAction(showDeleteDialog)) { Text("取消") }
            }
        )
    }
}

/** 标题、状态、类型/等级、发布者与时间 */
@Composable
internal fun EventDetailHeader(event: NearbyEvent) {
    // Each meta gives a display name and a colour, and the type meta also gives an icon; the two
    // chips below render them.
    val typeMeta = eventTypeMeta(event.eventType)
    val levelMeta = eventLevelMeta(event.level)
    DetailCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank title is shown as "（无标题）". weight(1f) lets the title take the remaining
            // width, so a status tag stays pinned to the right edge.
            Text(
                event.title.ifBlank { "（无标题）" },
                modifier = Modifier.weight(1f),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface
            )
            // A status of 1 shows no tag. Any other value adds StatusTag after a 6dp gap.
            if (event.status != 1) {
                Spacer(Modifier.width(6.dp))
                StatusTag(status = event.status)
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            TagChip(text = typeMeta.name, color = typeMeta.color, icon = typeMeta.icon)
            TagChip(text = levelMeta.name, color = levelMeta.color)
        }
        Spacer(Modifier.height(8.dp))
        // Nickname and createTime are joined by two spaces and shown as received, with no date
        // formatting here.
        Text("${event.publisherNickname}  ${event.createTime}", fontSize = 12.sp, color = appleSecondary)
    }
}

/** 正文 */
@Composable
internal fun EventContentCard(event: NearbyEvent) {
    DetailCard {
        // The full content is shown with no maxLines, so long text makes the card grow, and the
        // LazyColumn scrolls it.
        Text(event.content, fontSize = 15.sp, lineHeight = 22.sp, color = MaterialTheme.colorScheme.onSurface)
    }
}

/** 图片横向列表 */
@Composable
internal fun EventImagesRow(images: List<String>) {
    // Items are addressed by index into images. Each cell's body comes from EventImageItem for
    // that index, and its content type comes from EventImagesContentType built over
    // EventImagesNullContentType.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(count = images.size, contentType = EventImagesContentType(EventImagesNullContentType, images)) {
            EventImageItem(images).invoke(this, it)
        }
    }
}

/** 位置、浏览/点赞、时间 */
@Composable
internal fun EventMetaCard(event: NearbyEvent) {
    DetailCard {
        // Distance is listed only when it is positive; zero or negative values drop the row
        // entirely rather than showing "0".
        if (event.distance > 0) MetaRow("距离", formatDistance(event.distance))
        // Coordinates are printed with five decimals, for example lat 31.2304 and lng 121.4737
        // give "31.23040, 121.47370".
        MetaRow("位置", "%.5f, %.5f".format(event.lat, event.lng))
        MetaRow("浏览", event.viewCount.toString())
        MetaRow("点赞", event.likeCount.toString())
        MetaRow("有效期至", event.expireTime)
    }
}

/**
 * The label column has a fixed 72dp width, so the values in every MetaRow of a card line up
 * vertically.
 */
@Composable
private fun MetaRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(label, fontSize = 13.sp, color = appleSecondary, modifier = Modifier.width(72.dp))
        Text(value, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface)
    }
}

/**
 * Clipping comes before background so that the fill follows the rounded corners. Padding comes
 * after it, so the 14dp inset lies inside the coloured surface.
 */
@Composable
private fun DetailCard(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(14.dp)
    ) { content() }
}
