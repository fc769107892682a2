/*
 * Renders the moment detail card as a lazy list item by handing the card one small action object
 * per callback. Like and dislike call the view model. Opening a profile goes through onOpenUser.
 * Report, delete and full-screen requests only write into the passed MutableState values, so
 * whatever reads those states decides what happens next.
 */
package com.soldadex.app.ui.moment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.model.MomentItem

internal class MomentItemContent(
    private val currentDetail: MomentItem,
    private val onOpenUser: (Long) -> Unit,
    private val viewModel: MomentViewModel,
    private val momentId: Long,
    private val fullScreenImages: MutableState<List<String>?>,
    private val fullScreenIndex: MutableState<Int>,
    private val reportMomentId: MutableState<Long?>,
    private val deleteMomentId: MutableState<Long?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Only the author of the moment may delete it
        val isOwner = currentDetail.userId == SessionManager.userId
        // Arguments are positional, so their order must match MomentDetailCard's parameters; a
        // null last argument gives the card no delete callback.
        MomentDetailCard(
            currentDetail,
            OpenUserAction(onOpenUser, currentDetail),
            LikeMomentAction(viewModel, momentId),
            DislikeMomentAction(viewModel, momentId),
            ShowFullScreenImageAction(currentDetail, fullScreenImages, fullScreenIndex),
            ReportMomentAction(currentDetail, reportMomentId),
            if (isOwner) DeleteMomentAction(currentDetail, deleteMomentId) else null
        )
    }
}
