/*
 * Shows one moment with its paged comments. Loading the detail and the first comment page is keyed
 * on momentId. A bottom input bar sends a comment on the moment, or a reply when replyTarget is
 * set. Screen-level MutableStates hold the picture viewer, report dialog, delete dialog, reply
 * target, draft text and emoji panel. A non-null value opens the matching dialog, and the action
 * objects receive these states to change them. Toasts from both MomentViewModel and
 * CommonViewModel go to one top snackbar host.
 */
package com.soldadex.app.ui.moment

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.data.model.MomentComment
import com.soldadex.app.ui.chat.EmojiData
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.CommonViewModel
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.components.ReportDialog
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.AppleBlue
import com.soldadex.app.ui.theme.AppleSecondary
import kotlinx.coroutines.flow.collectLatest

/** A moment with its comments; the bar at the bottom comments on it or replies to a comment. */
@Composable
fun MomentDetailScreen(
    momentId: Long,
    onBack: () -> Unit,
    onOpenUser: (Long) -> Unit,
    viewModel: MomentViewModel = viewModel()
) {
    val detail by viewModel.detail.collectAsState()
    // comments and commentsLoading are kept as State objects rather than delegated values, because
    // they are handed on to MomentDetailLazyColumnContent as well as being read here.
    val comments = viewModel.comments.collectAsState()
    val commentsLoading = viewModel.commentsLoading.collectAsState()
    val commentsHasMore by viewModel.commentsHasMore.collectAsState()
    // A separate view model serves the report dialog and has its own toast stream.
    val commonModel: CommonViewModel = viewModel()

    // A non-null list opens the full-screen viewer, and fullScreenIndex is the page it starts on.
    val fullScreenImages = remember { mutableStateOf<List<String>?>(null) }
    val fullScreenIndex = remember { mutableStateOf(0) }
    // A non-null id opens the report dialog or the delete confirmation for that moment.
    val reportMomentId = remember { mutableStateOf<Long?>(null) }
    val deleteMomentId = remember { mutableStateOf<Long?>(null) }
    // While null, the draft is a comment on the moment itself; otherwise it is a reply to this
    // comment.
    val replyTarget = remember { mutableStateOf<MomentComment?>(null) }
    val commentText = remember { mutableStateOf("") }
    val showEmojiPanel = remember { mutableStateOf(false) }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Detail is requested first, then the first page of comments. Both run again whenever momentId
    // changes.
    LaunchedEffect(momentId) {
        viewModel.loadDetail(momentId)
        viewModel.refreshComments(momentId)
    }
    val snackHost = remember { SnackbarHostState() }
    // Both collectors use the same host. SnackbarHostState shows one snackbar at a time, so
    // messages from the two view models appear one after another rather than over each other.
    LaunchedEffect(Unit) { viewModel.toast.collectLatest { showToastSnackbar(it, snackHost, viewModel) } }
    LaunchedEffect(Unit) {
        // Null values are skipped, and toastShown is called only after the snackbar has been
        // displayed.
        commonModel.toast.collectLatest { if (it != null) { snackHost.showSnackbar(it); commonModel.toastShown() } }
    }

    Scaffold(
        topBar = { AppleNavTopBar("时刻详情", onBack) },
        bottomBar = {
            CommentInputBar(
                replyTarget, commentText, showEmojiPanel,
                PublishCommentAction(viewModel, momentId, keyboardController, commentText, replyTarget, showEmojiPanel)
            )
        },
        snackbarHost = { TopSnackbarHost(snackHost) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        val current = detail?.takeIf { it.momentId == momentId }
        // A detail left over from a different moment also counts as not loaded, so the spinner is
        // shown instead of the wrong moment.
        if (current == null) {
            LoadingBox(Modifier.padding(padding))
        } else {
            // The list body is built as one lambda from the screen's states and applied inside the
            // LazyColumn scope below.
            val content = MomentDetailLazyColumnContent(
                current, onOpenUser, viewModel, momentId, fullScreenImages, fullScreenIndex,
                reportMomentId, deleteMomentId, comments, commentsLoading, replyTarget, commentText
            )
            LazyColumn(
                Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                content(this)
                // Composed once it scrolls into view: the next page of comments.
                if (commentsHasMore && !commentsLoading.value && comments.value.isNotEmpty()) item {
                    // While a page loads, the item is removed. When the page lands, the new size
                    // re-adds it and re-keys the effect, so the next page is requested only if the
                    // item is in view.
                    LaunchedEffect(comments.value.size) { viewModel.loadMoreComments(momentId) }
                }
            }
        }
    }

    // The viewer fills the screen because usePlatformDefaultWidth is false. Tapping the black
    // background anywhere clears fullScreenImages, which closes it. The counter is one-based, for
    // example page index 0 of 3 images reads "1 / 3".
    fullScreenImages.value?.let { images ->
        Dialog(onDismissRequest = MomentDetailFullScreenDismiss(fullScreenImages), properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // initialPage is read only when the pager state is first remembered. The dialog
            // content leaves composition on close, so each opening starts from the current
            // fullScreenIndex.
            val pagerState = rememberPagerState(initialPage = fullScreenIndex.value, pageCount = MomentDetailPagerCount(images))
            val pageContent = MomentDetailPagerImageContent(images)
            Box(Modifier.fillMaxSize().background(Color.Black).clickable(onClick = MomentDetailFullScreenDismiss(fullScreenImages))) {
                HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page -> pageContent(this, page) }
                Text(
                    "${pagerState.currentPage + 1} / ${images.size}",
                    color = Color.White,
                    modifier = Modifier.align(Alignment.TopCenter).padding(top = 24.dp)
                )
            }
        }
    }

    // Reporting goes through commonModel with the moment's id, and any dismissal clears
    // reportMomentId.
    reportMomentId.value?.let { id ->
        ReportDialog(targetType = 1, targetId = id, viewModel = commonModel, onDismiss = { reportMomentId.value = null })
    }

    // The confirm and cancel actions both receive deleteMomentId; confirming also receives onBack.
    if (deleteMomentId.value != null) {
        DeleteMomentDialog(MomentDeleteAction(viewModel, deleteMomentId, onBack), ClearDeleteMomentAction(deleteMomentId))
    }
}

/**
 * Centred text with 24dp vertical padding, saying there are no comments yet.
 */
@Composable
internal fun emptyCommentsPlaceholder() {
    Text(
        "还没有评论，快来抢沙发吧",
        color = AppleSecondary,
        fontSize = 13.sp,
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        textAlign = TextAlign.Center
    )
}

/**
 * Only the height is fixed, so the indicator keeps its default width inside the centred box.
 */
@Composable
internal fun commentsLoadingPlaceholder() {
    Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.height(24.dp), strokeWidth = 2.dp)
    }
}

/** The text field with the emoji button and "发送"; while replying, a × in the field cancels the reply. */
@Composable
private fun CommentInputBar(
    replyTarget: MutableState<MomentComment?>,
    commentText: MutableState<String>,
    showEmojiPanel: MutableState<Boolean>,
    onSend: () -> Unit,
) {
    // The emoji button, the text field and "发送" share one row. The emoji grid, when open, sits
    // under that row inside the same bottom bar.
    Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).padding(horizontal = 8.dp, vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = ToggleEmojiPanelAction(showEmojiPanel)) {
                Icon(Icons.Default.EmojiEmotions, contentDescription = "表情", tint = if (showEmojiPanel.value) AppleBlue else AppleSecondary)
            }
            // The placeholder depends on replyTarget. The cancel icon exists only while a reply
            // target is set, and CancelReplyAction receives both the target and the draft text.
            OutlinedTextField(
                value = commentText.value,
                onValueChange = CommentTextChange(commentText),
                placeholder = { CommentInputBarPlaceholder(replyTarget.value) },
                trailingIcon = if (replyTarget.value == null) null else {
                    {
                        IconButton(onClick = CancelReplyAction(replyTarget, commentText)) {
                            Icon(Icons.Default.Close, contentDescription = "取消回复", tint = AppleSecondary)
                        }
                    }
                },
                maxLines = 4,
                shape = RoundedCornerShape(20.dp),
                modifier = Modifier.weight(1f)
            )
            // Sending is disabled for empty or whitespace-only drafts.
            TextButton(onClick = onSend, enabled = commentText.value.isNotBlank()) { Text("发送") }
        }
        if (showEmojiPanel.value) {
            val emojis = EmojiData.emojis
            // The panel has 8 fixed columns and a fixed 200dp height, so it scrolls within itself
            // instead of growing the bottom bar. Each tap goes to AppendEmojiAction with the draft
            // text state.
            LazyVerticalGrid(GridCells.Fixed(8), Modifier.fillMaxWidth().height(200.dp)) {
                items(emojis.size) { index -> EmojiPickerItem(emojis, index, AppendEmojiAction(commentText)) }
            }
        }
    }
}
