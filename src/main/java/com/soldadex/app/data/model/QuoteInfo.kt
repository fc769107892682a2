/*
 * Holds the id, text, type and sender of a quoted message, with Gson mapping the snake_case JSON
 * keys to these fields.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class QuoteInfo(
    @SerializedName("msg_id") val msgId: Long = 0,
    val content: String = "",
    @SerializedName("msg_type") val msgType: Int = 1,
    @SerializedName("sender_id") val senderId: Long = 0,
    @SerializedName("sender_nickname") val senderNickname: String = ""
)
