package com.soldadex.app.ui.moment

import com.soldadex.app.data.model.MomentItem

internal class MomentLikeAction(
    private val viewModel: MomentViewModel,
    private val moment: MomentItem,
) : () -> Unit {
    /**
     * Reacts with code 1 (like) on the moment captured when this action was built.
     */
    override fun invoke() {
        viewModel.react(moment.momentId, 1)
    }
}
