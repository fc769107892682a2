/*
 * Holds a list of chat messages and a hasMore flag, which Gson reads from the JSON key has_more.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class HistoryResult(
    val messages: List<ChatMessage> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false
)
