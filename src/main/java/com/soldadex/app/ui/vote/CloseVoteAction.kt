/*
 * Confirm handler for closing a vote: it hides the confirmation flag first, then asks the view
 * model to close this vote.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

/**
 * 投票详情页关闭投票回调。
 */
internal class CloseVoteAction(
    private val viewModel: VoteViewModel,
    private val groupId: Long,
    private val voteId: Long,
    private val showCloseConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCloseConfirm.value = false
        viewModel.closeVote(groupId, voteId)
    }
}
