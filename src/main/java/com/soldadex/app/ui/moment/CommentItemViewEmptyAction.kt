/*
 * A shared no-op callback object; invoking it has no effect and returns Unit.
 */
package com.soldadex.app.ui.moment

internal object CommentItemViewEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
