/*
 * Callback for confirming deletion. It hides the confirmation dialog first, then asks the view
 * model to delete this vote in this group, with onBack passed as the callback.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

/** 确认删除投票按钮回调 */
private class DeleteVoteClick(
    private val viewModel: VoteViewModel,
    private val groupId: Long,
    private val voteId: Long,
    private val showDeleteConfirm: MutableState<Boolean>,
    private val onBack: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        showDeleteConfirm.value = false
        viewModel.deleteVote(groupId, voteId) { onBack() }
    }
}
