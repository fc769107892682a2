/*
 * Zero-argument callback that forwards each invocation to the view model's loadMore.
 */
package com.soldadex.app.ui.chat

internal class LoadMoreAction(private val viewModel: ChatViewModel) : () -> Unit {
    override fun invoke() = viewModel.loadMore()
}
