/*
 * Builds the rows of a lazy column for one moment's detail: the moment item first, then a comment
 * count, then either an empty-comments placeholder or one row per comment, and finally a loading
 * row while comments are loading. The screen's state holders are passed unchanged into these rows,
 * so the moment item and each comment row write into the same state the caller holds. Reply
 * actions share replyTarget and commentText.
 */
package com.soldadex.app.ui.moment

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.soldadex.app.data.model.MomentComment
import com.soldadex.app.data.model.MomentItem

internal class MomentDetailLazyColumnContent(
    private val currentDetail: MomentItem,
    private val onOpenUser: (Long) -> Unit,
    private val viewModel: MomentViewModel,
    private val momentId: Long,
    private val fullScreenImages: MutableState<List<String>?>,
    private val fullScreenIndex: MutableState<Int>,
    private val reportMomentId: MutableState<Long?>,
    private val deleteMomentId: MutableState<Long?>,
    private val comments: State<List<MomentComment>>,
    private val commentsLoading: State<Boolean>,
    private val replyTarget: MutableState<MomentComment?>,
    private val commentText: MutableState<String>
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            MomentItemContent(
                currentDetail = currentDetail,
                onOpenUser = onOpenUser,
                viewModel = viewModel,
                momentId = momentId,
                fullScreenImages = fullScreenImages,
                fullScreenIndex = fullScreenIndex,
                reportMomentId = reportMomentId,
                deleteMomentId = deleteMomentId
            )(this)
        }
        lazyColumn.item { MomentCommentCountText(currentDetail)(this) }

        // The empty placeholder appears only once loading has finished with no comments. If
        // loading is still under way with an empty list, the else branch adds zero rows and only
        // the loading row below shows.
        if (comments.value.isEmpty() && !commentsLoading.value) {
            lazyColumn.item { emptyCommentsPlaceholder() }
        } else {
            // The comment list is read once and shared by key, content type and item content.
            val list = comments.value
            // Each row's key comes from CommentIdSelector for its comment. Two comments mapping to
            // the same key would break the lazy list's unique-key requirement.
            lazyColumn.items(
                count = list.size,
                key = { i -> CommentIdSelector(list[i]) },
                contentType = { null }
            ) { i ->
                val c = list[i]
                CommentItemView(
                    item = c,
                    onUserClick = OpenCommentAuthorAction(onOpenUser, c),
                    onCommentClick = ReplyToCommentAction(c, replyTarget, commentText),
                    onLongClick = CommentItemViewEmptyAction,
                    onReplyClick = { reply -> ReplyToCommentAction(reply, replyTarget, commentText)() }
                )
            }
        }

        // This check is separate from the branch above. If comments are already listed while
        // loading, the loading row is added after them.
        if (commentsLoading.value) {
            lazyColumn.item { commentsLoadingPlaceholder() }
        }

    }

}
