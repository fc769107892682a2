/*
 * Clears a pending reply by dropping the comment being replied to and emptying the comment text,
 * both held as Compose state.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

import com.soldadex.app.data.model.MomentComment

internal class CancelReplyAction(
    private val replyTarget: MutableState<MomentComment?>,
    private val commentText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        replyTarget.value = null
        commentText.value = ""
    }
}
