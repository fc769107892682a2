/*
 * Submits the typed comment through the view model, as a reply when a reply target is set, then
 * resets the draft, reply target and emoji panel and hides the keyboard.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.soldadex.app.data.model.MomentComment

internal class PublishCommentAction(
    private val viewModel: MomentViewModel,
    private val momentId: Long,
    private val keyboardController: SoftwareKeyboardController?,
    private val commentText: MutableState<String>,
    private val replyTarget: MutableState<MomentComment?>,
    private val showEmojiPanel: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        val text = commentText.value
        // Blank or whitespace-only text returns early and leaves all state as it was.
        if (text.isBlank()) return
        val target = replyTarget.value
        // Example: replying to comment 57 whose parentId is 42 publishes under parent 42 with
        // replyToUid set to 57's author, while replying to top-level comment 42 (parentId 0) uses
        // 42 itself.
        if (target != null) {
            val parentId = target.parentId
            val targetId = target.commentId
            val replyToUid = target.userId
            // A reply is attached to the top-level comment of its thread
            viewModel.publishComment(momentId, commentText.value, if (parentId == 0L) targetId else parentId, replyToUid)
        } else {
            viewModel.publishComment(momentId, commentText.value)
        }
        commentText.value = ""
        replyTarget.value = null
        showEmojiPanel.value = false
        keyboardController?.hide()
    }
}
