/*
 * Wraps form submission as a no-argument callback that hands the view model, group id, loading
 * flag and every form field state to doSubmit in a fixed order.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class CreateVoteAction(
    private val viewModel: VoteViewModel,
    private val groupId: Long,
    private val loading: State<Boolean>,
    private val voteType: MutableState<Int>,
    private val maxChoices: MutableState<String>,
    private val deadline: MutableState<String>,
    private val title: MutableState<String>,
    private val description: MutableState<String>,
    private val options: MutableState<List<String>>,
    private val isPinned: MutableState<Boolean>
) : () -> Unit {
    /**
     * The fields hold the state objects themselves, so their current values are read when the
     * action runs, not when it was built.
     */
    override fun invoke() = doSubmit(
        viewModel, groupId, loading, voteType, maxChoices, deadline,
        title, description, options, isPinned
    )
}
