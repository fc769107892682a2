/*
 * Holds one comment on a moment as Gson maps it from snake_case JSON keys, with nested replies of
 * the same type.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each field has a default, so a key absent from the JSON leaves zero, an empty string or an empty
 * list in place.
 */
data class MomentComment(
    @SerializedName("comment_id") val commentId: Long = 0,
    @SerializedName("moment_id") val momentId: Long = 0,
    @SerializedName("user_id") val userId: Long = 0,
    val nickname: String = "",
    val avatar: String = "",
    @SerializedName("parent_id") val parentId: Long = 0,
    @SerializedName("reply_to_uid") val replyToUid: Long = 0,
    @SerializedName("reply_to_nickname") val replyToNickname: String = "",
    val content: String = "",
    @SerializedName("like_count") val likeCount: Int = 0,
    @SerializedName("create_time") val createTime: String = "",
    val replies: List<MomentComment> = emptyList(),
    @SerializedName("reply_count") val replyCount: Int = 0
)
