/*
 * Sends the multi-choice selection as one vote and resets it for the next pick.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * 投票详情页提交投票回调。
 */
internal class SubmitVoteAction(
    private val viewModel: VoteViewModel,
    private val groupId: Long,
    private val voteId: Long,
    private val selectedOptionIds: SnapshotStateList<Long>
) : () -> Unit {
    override fun invoke() {
        // toList() copies the selection, so the clear below cannot alter what was sent.
        viewModel.castVote(groupId, voteId, selectedOptionIds.toList())
        selectedOptionIds.clear()
    }
}
