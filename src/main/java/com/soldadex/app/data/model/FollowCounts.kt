/*
 * Holds following and follower totals, read from snake_case keys and defaulting to 0.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class FollowCounts(
    @SerializedName("following_count") val followingCount: Int = 0,
    @SerializedName("follower_count") val followerCount: Int = 0
)
