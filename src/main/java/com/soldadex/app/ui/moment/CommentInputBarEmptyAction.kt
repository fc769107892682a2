/*
 * A private no-op callback: every call ignores input and returns Unit.
 */
package com.soldadex.app.ui.moment

private object CommentInputBarEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
