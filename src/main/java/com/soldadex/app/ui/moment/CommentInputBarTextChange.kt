/*
 * A private text-change callback that discards the given text and does nothing.
 */
package com.soldadex.app.ui.moment

private object CommentInputBarTextChange : (String) -> Unit {
    override fun invoke(text: String) = Unit
}
