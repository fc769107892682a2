/*
 * Maps a comment to its commentId, giving one Long per comment.
 */
package com.soldadex.app.ui.moment

import com.soldadex.app.data.model.MomentComment

internal object CommentIdSelector : ((MomentComment) -> Long) {
    override fun invoke(comment: MomentComment): Long {
        return comment.commentId
    }
}
