/*
 * Draws moment cards and the moment-feed pieces built from them. MomentCard (feed) and
 * MomentDetailCard (detail page) both delegate to MomentCardLayout. They differ in whether the
 * card is clickable, what a picture tap does, how many content lines are shown, and which report
 * and delete actions they wrap. momentListItems and momentItems add those cards to a
 * LazyListScope; the first also appends MomentListFooter, which requests the next page through a
 * LaunchedEffect keyed on the list size. Skeleton, loading and end-of-list composables cover the
 * remaining list states.
 */
package com.soldadex.app.ui.moment

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Comment
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.outlined.ThumbDown
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.model.MomentItem
import com.soldadex.app.ui.components.Avatar
import com.soldadex.app.ui.theme.AppleBlue
import com.soldadex.app.ui.theme.AppleRed
import com.soldadex.app.ui.theme.AppleSecondary
import com.soldadex.app.ui.theme.AppleSeparatorOpaque
import com.soldadex.app.util.Constants

/**
 * A moment in a feed: tapping it opens the detail. [onDelete] is
 * null for other users' moments.
 */
@Composable
fun MomentCard(
    moment: MomentItem,
    onClick: () -> Unit,
    onUserClick: () -> Unit,
    onLikeClick: () -> Unit,
    onDislikeClick: () -> Unit,
    onReport: () -> Unit,
    onDelete: (() -> Unit)?,
) {
    // Each card keeps its own menu-open state, which is passed to the layout and to the report and
    // delete action objects.
    val showMoreMenu = remember { mutableStateOf(false) }
    // In the feed, tapping a picture runs onClick and ignores the URL, so it opens the detail just
    // like tapping the card. Text is capped at 6 lines, and a null onDelete leaves the delete menu
    // item out.
    MomentCardLayout(
        moment, Modifier.clickable(onClick = onClick), onUserClick, onLikeClick, onDislikeClick, { onClick() },
        showMoreMenu, MomentCardReportAction(onReport, showMoreMenu), onDelete?.let { MomentCardDeleteAction(it, showMoreMenu) },
        contentMaxLines = 6,
    )
}

/** The moment at the top of its detail page: full text, and each picture opens full screen. */
@Composable
fun MomentDetailCard(
    moment: MomentItem,
    onUserClick: () -> Unit,
    onLike: () -> Unit,
    onDislike: () -> Unit,
    onImageClick: (String) -> Unit,
    onReport: () -> Unit,
    onDelete: (() -> Unit)?,
) {
    // Plain Modifier means the card itself does not react to taps. Int.MAX_VALUE lines shows the
    // whole text, and picture taps pass their URL to onImageClick.
    val showMoreMenu = remember { mutableStateOf(false) }
    MomentCardLayout(
        moment, Modifier, onUserClick, onLike, onDislike, onImageClick,
        showMoreMenu, MomentDetailCardReportAction(onReport, showMoreMenu), onDelete?.let { MomentDetailCardDeleteAction(it, showMoreMenu) },
        contentMaxLines = Int.MAX_VALUE,
    )
}

/**
 * clickModifier is inserted after clip and background but before padding, so the ripple follows
 * the rounded corners and the padded area is part of the click target.
 */
@Composable
private fun MomentCardLayout(
    moment: MomentItem,
    clickModifier: Modifier,
    onUserClick: () -> Unit,
    onLike: () -> Unit,
    onDislike: () -> Unit,
    onImageClick: (String) -> Unit,
    showMoreMenu: MutableState<Boolean>,
    onReport: () -> Unit,
    onDelete: (() -> Unit)?,
    contentMaxLines: Int,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .then(clickModifier)
            .padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Avatar(moment.avatar, 40, Modifier.clickable(onClick = onUserClick))
            Spacer(Modifier.width(10.dp))
            // The name column is clickable as well, so the avatar and the name both go to
            // onUserClick.
            Column(Modifier.weight(1f).clickable(onClick = onUserClick)) {
                Text(moment.nickname, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(moment.createTime, color = AppleSecondary, fontSize = 12.sp)
            }
            Box {
                // The button only opens the menu, and outside dismissal closes it. The menu items
                // run onReport or onDelete; this layout does not reset the flag when one of them
                // is chosen.
                IconButton(onClick = { showMoreMenu.value = true }) {
                    Icon(Icons.Default.MoreHoriz, contentDescription = "更多", tint = AppleSecondary)
                }
                DropdownMenu(expanded = showMoreMenu.value, onDismissRequest = { showMoreMenu.value = false }) {
                    DropdownMenuItem(text = { Text("举报") }, onClick = onReport)
                    if (onDelete != null) {
                        DropdownMenuItem(text = { Text("删除", color = MaterialTheme.colorScheme.error) }, onClick = onDelete)
                    }
                }
            }
        }
        // Blank content is omitted together with its spacer, so a pictures-only moment has no
        // empty gap.
        if (moment.content.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(moment.content, fontSize = 15.sp, lineHeight = 22.sp, maxLines = contentMaxLines, overflow = TextOverflow.Ellipsis)
        }
        if (moment.images.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            MomentImages(moment.images, onImageClick)
        }
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            // myReaction 1 tints the like count blue, 2 tints the dislike count red, and any other
            // value leaves both grey. The codes match the values momentListItems passes to
            // onReact.
            MomentCount(Icons.Outlined.ThumbUp, "赞", moment.likeCount, if (moment.myReaction == 1) AppleBlue else AppleSecondary, onLike)
            MomentCount(Icons.Outlined.ThumbDown, "踩", moment.dislikeCount, if (moment.myReaction == 2) AppleRed else AppleSecondary, onDislike)
            // A null onClick makes the comment count display-only.
            MomentCount(Icons.AutoMirrored.Outlined.Comment, "评论", moment.commentCount, AppleSecondary, null)
        }
    }
}

/** Pictures in rows of three squares (server-relative paths resolved on the configured server). */
@Composable
private fun MomentImages(images: List<String>, onImageClick: (String) -> Unit) {
    // Pictures are split into rows of three, for example 5 URLs give rows of 3 and 2.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        images.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // The stored path is resolved through Constants.fullUrl only for loading;
                // onImageClick receives the URL as it appears in the list.
                row.forEach { url ->
                    AsyncImage(
                        model = Constants.fullUrl(url),
                        contentDescription = "图片",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(6.dp))
                            .background(AppleSeparatorOpaque)
                            .clickable { onImageClick(url) }
                    )
                }
                // Short rows are padded with weighted spacers, so a row of 2 still gives each
                // picture one third of the width, like full rows.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun MomentCount(icon: ImageVector, label: String, count: Int, tint: Color, onClick: (() -> Unit)?) {
    // The clickable is added only when onClick is present, and padding comes after it, so the 4dp
    // inset is part of the touch area.
    Row(
        (if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = label, tint = tint, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text("$count", color = tint, fontSize = 13.sp)
    }
}

/** The feed's rows: one card per moment (delete only on one's own), then a footer that pages. */
internal fun LazyListScope.momentListItems(
    moments: List<MomentItem>,
    loading: Boolean,
    hasMore: Boolean,
    onOpenDetail: (Long) -> Unit,
    onOpenUser: (Long) -> Unit,
    onReact: (Long, Int) -> Unit,
    onReport: (Long) -> Unit,
    onDelete: (Long) -> Unit,
    onLoadMore: () -> Unit,
) {
    // Keys come from MomentItemIdSelector and must be unique, because a duplicate key makes the
    // lazy list throw. The delete lambda is kept only when the moment's userId equals
    // SessionManager.userId, otherwise null, which hides the delete item.
    items(moments, key = MomentItemIdSelector) { m ->
        MomentCard(
            moment = m,
            onClick = { onOpenDetail(m.momentId) },
            onUserClick = { onOpenUser(m.userId) },
            onLikeClick = { onReact(m.momentId, 1) },
            onDislikeClick = { onReact(m.momentId, 2) },
            onReport = { onReport(m.momentId) },
            onDelete = { onDelete(m.momentId) }.takeIf { m.userId == SessionManager.userId },
        )
    }
    // The footer is always added as the last row; MomentListFooter itself decides whether it shows
    // anything or asks for more.
    item { MomentListFooter(moments.size, loading, hasMore, onLoadMore) }
}

/** Read-only cards (a tag's moments): every tap opens the moment or its author. */
internal fun LazyListScope.momentItems(moments: List<MomentItem>, onOpenMoment: (Long) -> Unit, onOpenUser: (Long) -> Unit) {
    // Every action opens the moment, including like, dislike and report. Passing null for onDelete
    // means these cards never show a delete item.
    items(moments, key = MomentItemIdSelector) { m ->
        val open = MomentOpenDetailAction(onOpenMoment, m)
        MomentCard(m, open, MomentOpenUserAction(onOpenUser, m), open, open, open, null)
    }
}

/** The feed's footer; composed when it scrolls into view, so that is when the next page loads. */
@Composable
internal fun MomentLoadMoreFooter(loading: State<Boolean>, hasMore: State<Boolean>, viewModel: MomentViewModel, moments: State<List<MomentItem>>) {
    // The State values are read here, so this footer recomposes when loading, hasMore or the list
    // changes.
    MomentListFooter(moments.value.size, loading.value, hasMore.value, MomentLoadMoreAction(viewModel))
}

/**
 * What is shown depends on the flags. Loading shows the spinner row. No more pages with a
 * non-empty list shows "— 没有更多了 —". hasMore while idle, or an empty list that is not loading,
 * shows nothing. The effect sits inside the if, so it is cancelled once hasMore turns false or the
 * list empties.
 */
@Composable
private fun MomentListFooter(size: Int, loading: Boolean, hasMore: Boolean, onLoadMore: () -> Unit) {
    // Keyed on the size, so each page that arrives lets the next one be asked for.
    if (hasMore && size > 0) LaunchedEffect(size) { onLoadMore() }
    when {
        loading -> MomentLoadingMore()
        !hasMore && size > 0 -> MomentNoMore()
    }
}

/** A grey stand-in card while the first page loads. */
@Composable
fun MomentCardSkeleton() {
    // Mirrors the header of MomentCardLayout: a 40dp circle (a 20dp radius on 40dp) beside a name
    // bar, then one full-width text line and one at 60% width.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(40.dp).clip(RoundedCornerShape(20.dp)).background(AppleSeparatorOpaque))
            Spacer(Modifier.width(10.dp))
            Box(Modifier.width(120.dp).height(14.dp).background(AppleSeparatorOpaque))
        }
        Spacer(Modifier.height(12.dp))
        Box(Modifier.fillMaxWidth().height(14.dp).background(AppleSeparatorOpaque))
        Spacer(Modifier.height(6.dp))
        Box(Modifier.fillMaxWidth(0.6f).height(14.dp).background(AppleSeparatorOpaque))
    }
}

/**
 * The row used while a page is loading, with an 18dp spinner and "加载中...".
 */
@Composable
fun MomentLoadingMore() {
    Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
        Text("加载中...", color = AppleSecondary, fontSize = 13.sp)
    }
}

/**
 * The end-of-list line, shown by MomentListFooter once hasMore is false and at least one moment
 * exists.
 */
@Composable
fun MomentNoMore() {
    Text(
        "— 没有更多了 —",
        color = AppleSecondary,
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(12.dp)
    )
}
