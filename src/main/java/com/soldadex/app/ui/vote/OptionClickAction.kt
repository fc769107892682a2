/*
 * Handles a tap on one vote option. Single-choice votes submit that option at once. Multi-choice
 * taps toggle it in a shared selection list, which SubmitVoteAction later sends.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.soldadex.app.data.model.VoteOption

/**
 * 投票详情页选项点击回调。
 */
internal class OptionClickAction(
    private val canVote: Boolean,
    private val isMulti: Boolean,
    private val selectedOptionIds: SnapshotStateList<Long>,
    private val option: VoteOption,
    private val multiMaxChoices: Int,
    private val viewModel: VoteViewModel,
    private val groupId: Long,
    private val voteId: Long
) : () -> Unit {
    override fun invoke() {
        // Taps are ignored entirely when voting is not allowed.
        if (!canVote) return
        if (isMulti) {
            if (selectedOptionIds.contains(option.optionId)) {
                selectedOptionIds.remove(option.optionId)
            } else {
                // At the cap the oldest pick is dropped: with a max of 2 and [5, 7] selected,
                // tapping 9 gives [7, 9].
                if (selectedOptionIds.size >= multiMaxChoices) {
                    selectedOptionIds.removeAt(0)
                }
                selectedOptionIds.add(option.optionId)
            }
        } else {
            // A single-choice vote is sent as a one-element list.
            viewModel.castVote(groupId, voteId, listOf(option.optionId))
        }
    }
}
