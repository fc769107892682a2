/*
 * Holds one chat message as Gson reads it; every field has a default, so keys missing from the
 * JSON leave these values.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class ChatMessage(
    @SerializedName("msg_id") val msgId: Long = 0L,
    @SerializedName("group_id") val groupId: Long = 0L,
    @SerializedName("sender_id") val senderId: Long = 0L,
    @SerializedName("sender_nickname") val senderNickname: String = "",
    @SerializedName("sender_avatar") val senderAvatar: String = "",
    val content: String = "",
    @SerializedName("msg_type") val msgType: Int = 1,
    @SerializedName("is_pinned") val isPinned: Boolean = false,
    @SerializedName("mention_type") val mentionType: Int = 0,
    @SerializedName("mention_uids") val mentionUids: String = "",
    @SerializedName("mention_text") val mentionText: String = "",
    // 回复相关字段
    @SerializedName("quote_msg_id") val quoteMsgId: Long = 0L,
    @SerializedName("quote_info") val quoteInfo: QuoteInfo? = null,
    // 已读相关字段
    @SerializedName("read_uids") val readUids: List<Long> = emptyList(),
    @SerializedName("read_count") val readCount: Int = 0,
    @SerializedName("send_time") val sendTime: String = "",
    val timestamp: Long = 0L,
    val isMine: Boolean = false
)
