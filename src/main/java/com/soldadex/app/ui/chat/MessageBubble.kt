/*
 * Renders one chat message row in Compose. System messages (type 99) become a centered caption,
 * and every other message becomes an avatar plus a bubble that is aligned, colored and shaped by
 * whether it is the user's own. MessageBubble lays out the row, the sender name with its role tag,
 * an optional quote and the send time. It hands the bubble body to MessageContent, which chooses a
 * rendering by message type and uses buildMentionText for the text prefix. Long presses are turned
 * into window coordinates through the bubble's recorded layout before they reach onLongClick.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.soldadex.app.data.model.ChatMessage
import com.soldadex.app.data.model.GroupMember
import com.soldadex.app.data.model.QuoteInfo
import com.soldadex.app.ui.components.Avatar
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleGreen
import com.soldadex.app.ui.theme.appleSecondary
import com.soldadex.app.ui.theme.appleSeparatorOpaque
import com.soldadex.app.ui.theme.bubbleMine
import com.soldadex.app.ui.theme.bubbleOther
import com.soldadex.app.ui.theme.bubbleTextMine
import com.soldadex.app.ui.theme.bubbleTextOther
import com.soldadex.app.util.Constants

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessageBubble(
    msg: ChatMessage,
    onLongClick: (Offset) -> Unit,
    onPlayVoice: (Long) -> Unit = {},
    onAvatarClick: (Long) -> Unit = {},
    onAvatarLongClick: (Long) -> Unit = {},
    members: List<GroupMember> = emptyList()
) {
    // 系统消息居中显示
    if (msg.msgType == 99) {
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = msg.content,
                color = appleSecondary,
                fontSize = 12.sp,
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(appleSeparatorOpaque)
                    .padding(horizontal = 12.dp, vertical = 4.dp)
            )
        }
        // Returning early means system messages get no avatar, name, time or long-press handling.
        return
    }

    val isMine = msg.isMine
    // Own messages are pushed to the end with the avatar after the bubble, and others start at the
    // left with the avatar first.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        if (!isMine) {
            // Both avatar callbacks receive msg.senderId. Only other people's avatars are
            // clickable, because the own avatar added later has no click handler.
            Box(
                modifier = Modifier.combinedClickable(
                    onClick = { onAvatarClick(msg.senderId) },
                    onLongClick = { onAvatarLongClick(msg.senderId) }
                ),
                contentAlignment = Alignment.TopStart
            ) {
                Avatar(url = msg.senderAvatar, size = 36)
            }
            Spacer(Modifier.width(8.dp))
        }
        // The 280dp cap applies to the whole column, so the name, bubble and time all wrap within
        // it and hug the sender's side.
        Column(
            modifier = Modifier.widthIn(max = 280.dp),
            horizontalAlignment = if (isMine) Alignment.End else Alignment.Start
        ) {
            // 显示发送者名字（仅对方消息）
            if (!isMine) {
                // If members is empty or has no matching userId, sender is null, so there is no
                // role tag and the color stays secondary. The displayed name always comes from
                // msg.senderNickname, not from the member record.
                val sender = members.find { it.userId == msg.senderId }
                // Only roles 1 and 2 get a tag, and any other or missing role yields an empty
                // string that the check below hides.
                val roleTag = when (sender?.role) {
                    1 -> " 社长"
                    2 -> " 管理员"
                    else -> ""
                }
                val roleColor = when (sender?.role) {
                    1 -> appleBlue
                    2 -> appleGreen
                    else -> appleSecondary
                }
                Row(
                    modifier = Modifier.padding(start = 4.dp, bottom = 2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = msg.senderNickname,
                        color = appleSecondary,
                        fontSize = 11.sp
                    )
                    if (roleTag.isNotEmpty()) {
                        Spacer(Modifier.width(4.dp))
                        Text(
                            text = roleTag,
                            color = roleColor,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }

            // 气泡内容：记录气泡在窗口中的位置，长按时换算为窗口坐标
            val bubbleCoords = remember { mutableStateOf<LayoutCoordinates?>(null) }
            // Image bubbles skip the background and padding, so the clipped image itself forms the
            // bubble.
            val isImageMsg = msg.msgType == 2
            // The corner nearest the avatar is 4dp: an own message has bottomEnd 4dp and another's
            // has bottomStart 4dp. Clipping comes before the background so the fill takes the
            // rounded shape, and padding comes last so the recorded coordinates and the gesture
            // area cover the padded bubble.
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(
                        topStart = 16.dp, topEnd = 16.dp,
                        bottomStart = if (isMine) 16.dp else 4.dp,
                        bottomEnd = if (isMine) 4.dp else 16.dp
                    ))
                    .then(if (isImageMsg) Modifier else Modifier.background(if (isMine) bubbleMine else bubbleOther))
                    .onGloballyPositioned { bubbleCoords.value = it }
                    .pointerInput(msg.msgId) {
                        // The gesture block is keyed on msgId, so it restarts when the composable
                        // is reused for a different message. The long-press offset is local to the
                        // bubble.
                        detectTapGestures(onLongPress = { offset ->
                            val layout = bubbleCoords.value
                            onLongClick(if (layout != null) {
                                // A local press at (20, 15) on a bubble placed at window (40, 300)
                                // is reported as (60, 315). Before the first layout pass there are
                                // no coordinates, so the raw local offset is passed through
                                // instead.
                                layout.positionInWindow() + offset
                            } else offset)
                        })
                    }
                    .padding(if (isImageMsg) PaddingValues(0.dp) else PaddingValues(10.dp)),
                horizontalAlignment = Alignment.Start
            ) {
            // 引用消息标识
            msg.quoteInfo?.let { quote ->
                if (quote.msgId != 0L) {
                    // The quote is shown only when quoteInfo exists and its msgId is non-zero.
                    QuoteBlock(quote, isMine)
                    Spacer(Modifier.height(6.dp))
                }
            }

            MessageContent(
                message = msg,
                isMine = isMine,
                onPlayVoice = onPlayVoice,
                members = members
            )
        }

            // 发送时间
            Text(
                formatChatTime(msg.sendTime),
                color = appleSecondary,
                fontSize = 10.sp,
                modifier = Modifier.padding(start = 4.dp, end = 4.dp, top = 2.dp)
            )
        }

        // The own avatar sits at the far end and, unlike the other side, is not clickable.
        if (isMine) {
            Spacer(Modifier.width(8.dp))
            Avatar(url = msg.senderAvatar, size = 36)
        }
    }
}

/**
 * Draws the quoted sender and up to two lines of quoted text on a tinted panel. On own bubbles the
 * text uses a translucent version of the own text color so it stays readable on the bubble fill.
 */
@Composable
private fun QuoteBlock(quote: QuoteInfo, isMine: Boolean) {
    val textColor = if (isMine) bubbleTextMine.copy(alpha = 0.8f) else appleSecondary
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (isMine) bubbleTextMine.copy(alpha = 0.15f) else appleSeparatorOpaque)
            .padding(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(quote.senderNickname, color = textColor, fontSize = 11.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(2.dp))
        Text(quote.content, color = textColor, fontSize = 12.sp, maxLines = 2)
    }
}

/**
 * Chooses the body by msgType: 1 is text with a mention prefix, 2 is an image loaded from
 * Constants.fullUrl(content), 3 is a voice row, 4 is a video label, and anything else is shown as
 * plain content.
 */
@Composable
private fun MessageContent(message: ChatMessage, isMine: Boolean, onPlayVoice: (Long) -> Unit = {}, members: List<GroupMember> = emptyList()) {
    val textColor = if (isMine) bubbleTextMine else bubbleTextOther
    when (message.msgType) {
        1 -> Text(buildMentionText(message, members) + message.content, color = textColor, fontSize = 15.sp)
        2 -> {
            AsyncImage(
                model = Constants.fullUrl(message.content),
                contentDescription = "图片",
                modifier = Modifier.sizeIn(maxWidth = 200.dp, maxHeight = 200.dp)
                    .clip(RoundedCornerShape(8.dp))
            )
        }
        3 -> {
            // Only the second "|" segment is read, as whole seconds. A content ending in "|12"
            // shows "12s", and a missing or non-numeric segment shows "0s".
            val parts = message.content.split("|")
            val duration = parts.getOrNull(1)?.toIntOrNull() ?: 0
            // readCount is used when it is positive, and otherwise the size of readUids. For
            // example, readCount 0 with two readUids gives 2, which shows "已读".
            val effectiveReadCount = if (message.readCount > 0) message.readCount else message.readUids.size
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only the play icon starts playback, and it passes msgId to the callback.
                Icon(
                    imageVector = Icons.Filled.PlayArrow,
                    contentDescription = "播放语音",
                    modifier = Modifier.size(20.dp).clickable { onPlayVoice(message.msgId) },
                    tint = textColor
                )
                Spacer(Modifier.width(6.dp))
                // These are five static bars: indices 0, 2 and 4 are 14dp tall and 1 and 3 are
                // 10dp. Each bar, including the last, is followed by a 2dp gap.
                repeat(5) { i ->
                    Box(
                        Modifier
                            .width(3.dp)
                            .height(if (i % 2 == 0) 14.dp else 10.dp)
                            .clip(RoundedCornerShape(1.dp))
                            .background(textColor.copy(alpha = 0.6f))
                    )
                    Spacer(Modifier.width(2.dp))
                }
                Spacer(Modifier.width(6.dp))
                Text("${duration}s", color = textColor, fontSize = 13.sp)
                // The read state appears only on the user's own voice messages.
                if (isMine) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        if (effectiveReadCount > 0) "已读" else "未读",
                        color = textColor.copy(alpha = 0.6f),
                        fontSize = 10.sp
                    )
                }
            }
        }
        4 -> {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This is a fixed video label with no click handler in this file.
                Text("🎬 视频消息", color = textColor, fontSize = 15.sp)
                Spacer(Modifier.width(6.dp))
                Text("点击播放", color = textColor.copy(alpha = 0.7f), fontSize = 12.sp)
            }
        }
        else -> Text(message.content, color = textColor, fontSize = 15.sp)
    }
}

/**
 * A blank input gives "". A time that parses as "yyyy-MM-dd HH:mm:ss" and falls on the device's
 * current day shows "HH:mm", and any other day shows the month and day in the "M月d日" form followed
 * by "HH:mm".
 */
private fun formatChatTime(sendTime: String): String {
    if (sendTime.isBlank()) return ""
    return try {
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
        // If parsing yields null or throws, the last 8 characters are returned. For a string in
        // the expected pattern, that is the "HH:mm:ss" part.
        val dt = fmt.parse(sendTime) ?: return sendTime.takeLast(8)
        val cal = java.util.Calendar.getInstance().apply { time = dt }
        val today = java.util.Calendar.getInstance()
        // The same day means year, month and day of month all match in the default time zone. A
        // matching time from a different year still counts as another day.
        val sameDay = cal.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR) &&
                cal.get(java.util.Calendar.MONTH) == today.get(java.util.Calendar.MONTH) &&
                cal.get(java.util.Calendar.DAY_OF_MONTH) == today.get(java.util.Calendar.DAY_OF_MONTH)
        val timeFmt = java.text.SimpleDateFormat("HH:mm", java.util.Locale.CHINA)
        if (sameDay) timeFmt.format(dt)
        else "${cal.get(java.util.Calendar.MONTH) + 1}月${cal.get(java.util.Calendar.DAY_OF_MONTH)}日 ${timeFmt.format(dt)}"
    } catch (e: Exception) { sendTime.takeLast(8) }
}

/**
 * Builds the prefix that MessageContent puts in front of type 1 text. A non-blank stored
 * mentionText is returned unchanged, mentionType 1 gives the all-members tag, and any type other
 * than 1 or 2 gives "".
 */
private fun buildMentionText(msg: ChatMessage, members: List<GroupMember>): String {
    // An existing mentionText takes precedence
    if (msg.mentionText.isNotBlank()) return msg.mentionText
    return when (msg.mentionType) {
        1 -> "@所有人 "
        2 -> {
            // Blank entries from repeated or trailing commas are dropped, so "5,,7," becomes ["5",
            // "7"].
            val uids = msg.mentionUids.split(",").filter { it.isNotBlank() }
            // This return exits the function, not just the when branch, so an empty id list gives
            // no prefix.
            if (uids.isEmpty()) return ""
            // Ids that are not numeric or have no matching member are skipped silently.
            val names = uids.mapNotNull { uid ->
                members.find { it.userId == uid.toLongOrNull() }?.nickname
            }
            // If none of the ids match, the prefix falls back to "@你 ". Otherwise each name
            // carries its own trailing space and the join adds another, so two names render as "@A
            // @B ".
            if (names.isEmpty()) "@你 " else names.joinToString(" ") { "@$it " }
        }
        else -> ""
    }
}
