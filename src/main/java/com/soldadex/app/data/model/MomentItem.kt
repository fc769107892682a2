/*
 * Carries one moment from a feed response, mapped by Gson from snake_case JSON keys, with its
 * author, text, image list and reaction counts.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep these defaults, so momentType falls back to 1 and myReaction to 0.
 */
data class MomentItem(
    @SerializedName("moment_id") val momentId: Long = 0,
    @SerializedName("user_id") val userId: Long = 0,
    val nickname: String = "",
    val avatar: String = "",
    val signature: String = "",
    val content: String = "",
    val images: List<String> = emptyList(),
    @SerializedName("moment_type") val momentType: Int = 1,
    @SerializedName("like_count") val likeCount: Int = 0,
    @SerializedName("dislike_count") val dislikeCount: Int = 0,
    @SerializedName("comment_count") val commentCount: Int = 0,
    @SerializedName("create_time") val createTime: String = "",
    @SerializedName("my_reaction") val myReaction: Int = 0
)
