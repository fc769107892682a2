/*
 * Holds a moment user's profile as parsed by Gson, nesting FollowCounts for follow statistics.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The FollowCounts() default means a missing follow_counts key still yields a non-null object.
 */
data class MomentUserInfo(
    @SerializedName("user_id") val userId: Long = 0,
    val nickname: String = "",
    val avatar: String = "",
    val signature: String = "",
    @SerializedName("is_following") val isFollowing: Boolean = false,
    @SerializedName("follow_counts") val followCounts: FollowCounts = FollowCounts()
)
