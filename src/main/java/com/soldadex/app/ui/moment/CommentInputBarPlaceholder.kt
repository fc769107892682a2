/*
 * Picks the input hint: a reply hint naming the target comment's nickname when replyTo is set,
 * otherwise a generic prompt.
 */
package com.soldadex.app.ui.moment

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.soldadex.app.data.model.MomentComment

@Composable
internal fun CommentInputBarPlaceholder(replyTo: MomentComment?) {
    val placeholder = if (replyTo != null) "回复 @${replyTo.nickname}" else "写下你的评论..."
    Text(placeholder, fontSize = 14.sp)
}
