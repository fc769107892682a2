package com.soldadex.app.ui.moment

import com.soldadex.app.data.model.MomentItem

internal class MomentDislikeAction(
    private val viewModel: MomentViewModel,
    private val moment: MomentItem,
) : () -> Unit {
    /**
     * Same as MomentLikeAction but sends reaction code 2 (dislike).
     */
    override fun invoke() {
        viewModel.react(moment.momentId, 2)
    }
}
