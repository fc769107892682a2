/*
 * Renders one top-level comment card with its avatar, nickname, text and time, plus a tinted box
 * holding its replies. The whole card reacts to a tap (onCommentClick) and a long press
 * (onLongClick). The avatar, the nickname and each reply line have their own clickables, which
 * take the tap first, so tapping them runs onUserClick or onReplyClick with that reply instead of
 * the card's handler. When the server reports more replies than are loaded, a "共 N 条回复" count is
 * added under them.
 */
package com.soldadex.app.ui.moment

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.data.model.MomentComment
import com.soldadex.app.ui.components.Avatar
import com.soldadex.app.ui.theme.AppleBlue
import com.soldadex.app.ui.theme.AppleSecondary
import com.soldadex.app.ui.theme.AppleSeparatorOpaque

/**
 * A top-level comment with its replies beneath it ("A 回复 B：…"). Tapping the comment replies to
 * it, tapping a reply replies to that reply ([onReplyClick]), the avatar or name opens the author.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CommentItemView(
    item: MomentComment,
    onUserClick: () -> Unit,
    onCommentClick: () -> Unit,
    onLongClick: () -> Unit,
    onReplyClick: (MomentComment) -> Unit = {},
) {
    // Clip is applied before background and combinedClickable, so the press ripple stays inside
    // the rounded shape, and padding after them makes the padded area clickable too.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .combinedClickable(onClick = onCommentClick, onLongClick = onLongClick)
            .padding(12.dp)
    ) {
        // The avatar is drawn at size 32 and opens the author through onUserClick, just like the
        // nickname below it.
        Avatar(item.avatar, 32, Modifier.clickable(onClick = onUserClick))
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(item.nickname, color = AppleSecondary, fontSize = 13.sp, modifier = Modifier.clickable(onClick = onUserClick))
            Spacer(Modifier.height(2.dp))
            Text(item.content, fontSize = 14.sp)
            Text(item.createTime, color = AppleSecondary, fontSize = 11.sp)
            // With no loaded replies, neither the spacer nor the tinted box is composed.
            if (item.replies.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(AppleSeparatorOpaque.copy(alpha = 0.5f))
                        .padding(8.dp)
                ) {
                    // Each reply becomes one line of text. For example, nickname A replying to B
                    // with "好" shows "A 回复 B：好", and a blank replyToNickname gives just "A：好".
                    // Tapping the line hands that reply to onReplyClick.
                    item.replies.forEach { reply ->
                        Text(
                            buildAnnotatedString {
                                withStyle(SpanStyle(color = AppleBlue)) { append(reply.nickname) }
                                // A blank replyToNickname drops the whole " 回复 …" part, not just
                                // the name.
                                if (reply.replyToNickname.isNotBlank()) {
                                    append(" 回复 ")
                                    withStyle(SpanStyle(color = AppleBlue)) { append(reply.replyToNickname) }
                                }
                                append("：")
                                append(reply.content)
                            },
                            fontSize = 13.sp,
                            modifier = Modifier.fillMaxWidth().clickable { onReplyClick(reply) }.padding(vertical = 3.dp)
                        )
                    }
                    // replyCount is the total, and replies may hold only some of them. For
                    // example, a replyCount of 5 with 3 loaded shows "共 5 条回复", while 3 of 3 shows
                    // nothing. The count text is not clickable.
                    if (item.replyCount > item.replies.size) {
                        Text("共 ${item.replyCount} 条回复", color = AppleSecondary, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
