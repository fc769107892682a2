/*
 * Each invocation calls loadMore on the captured view model.
 */
package com.soldadex.app.ui.moment

internal class MomentLoadMoreAction(
    private val viewModel: MomentViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMore()
    }
}
