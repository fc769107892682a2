/*
 * Binds one comment's author userId to onOpenUser, giving a parameterless callback for that
 * comment.
 */
package com.soldadex.app.ui.moment

import com.soldadex.app.data.model.MomentComment

internal class OpenCommentAuthorAction(
    private val onOpenUser: (Long) -> Unit,
    private val comment: MomentComment
) : (() -> Unit) {
    override fun invoke() {
        onOpenUser(comment.userId)
    }
}
