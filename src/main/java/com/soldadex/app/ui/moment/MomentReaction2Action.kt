package com.soldadex.app.ui.moment

import com.soldadex.app.data.model.MomentItem

internal class MomentReaction2Action(
    private val viewModel: MomentViewModel,
    private val moment: MomentItem,
) : Function0<Unit> {
    /**
     * Same as the code-1 action but sends reaction code 2.
     */
    override fun invoke() {
        viewModel.react(moment.momentId, 2)
    }
}
