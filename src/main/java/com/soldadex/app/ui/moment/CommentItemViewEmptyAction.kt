package com.soldadex.app.ui.moment

/**
 * Shared no-op callback for comment items that need no action.
 */
private object CommentItemViewEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
