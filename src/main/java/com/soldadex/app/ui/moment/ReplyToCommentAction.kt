/*
 * Marks a comment as the reply target and empties the draft, so the next publish goes out as a
 * reply to it.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState
import com.soldadex.app.data.model.MomentComment

internal class ReplyToCommentAction(
    private val comment: MomentComment,
    private val replyTarget: MutableState<MomentComment?>,
    private val commentText: MutableState<String>
) : (() -> Unit) {
    override fun invoke() {
        replyTarget.value = comment
        commentText.value = ""
    }
}
