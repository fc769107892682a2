/*
 * Builds the lazy moment list as one card per moment, keyed per item, followed by a load-more
 * footer. Each card gets click, like, dislike, report and delete actions bound to its item, and
 * deletion is offered only on the session user's own moments.
 */
package com.soldadex.app.ui.moment

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.model.MomentItem

internal class MomentListContent(
    private val moments: State<List<MomentItem>>,
    private val onOpenDetail: (momentId: Long) -> Unit,
    private val onOpenUser: (userId: Long) -> Unit,
    private val viewModel: MomentViewModel,
    private val reportMomentId: MutableState<Long?>,
    private val deleteMomentId: MutableState<Long?>,
    private val loading: State<Boolean>,
    private val hasMore: State<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Read once per call, so the key lambda and each card index this same list.
        val list = moments.value
        scope.items(
            count = list.size,
            key = { index: Int -> MomentItemIdSelector(list[index]) },
            contentType = { _: Int -> null }
        ) { index ->
            val item = list[index]
            // Decides ownership by author id, which gates the delete action.
            val isMine = item.userId == SessionManager.userId
            MomentCard(moment = item, onClick = MomentOpenDetailAction(onOpenDetail, item), onUserClick = MomentOpenUserAction(onOpenUser, item), onLikeClick = MomentLikeAction(viewModel, item), onDislikeClick = MomentDislikeAction(viewModel, item), onReport = MomentReportAction(item, reportMomentId), onDelete =
                // 触发删除
                MomentMarkDeleteAction(item, deleteMomentId).takeIf { isMine })
        }
        // 加载更多指示器
        scope.item {
            // Added after the last card, even when the list is empty.
            MomentLoadMoreFooter(loading, hasMore, viewModel, moments)
        }
    }
}
