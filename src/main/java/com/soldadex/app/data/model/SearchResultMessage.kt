/*
 * Describes one message found by a search, along with the group and sender it belongs to; the send
 * time is kept as a raw string.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON keep these values.
 */
data class SearchResultMessage(
    @SerializedName("msg_id") val msgId: Long = 0,
    @SerializedName("group_id") val groupId: Long = 0,
    @SerializedName("group_name") val groupName: String = "",
    @SerializedName("sender_id") val senderId: Long = 0,
    @SerializedName("sender_nickname") val senderNickname: String = "",
    @SerializedName("sender_avatar") val senderAvatar: String = "",
    val content: String = "",
    @SerializedName("msg_type") val msgType: Int = 1,
    @SerializedName("send_time") val sendTime: String = ""
)
