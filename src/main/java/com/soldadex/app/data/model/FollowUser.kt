/*
 * Holds one user entry for follow lists; user_id and follow_time map from snake_case keys, and
 * followTime is kept as a string.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class FollowUser(
    @SerializedName("user_id") val userId: Long = 0,
    val nickname: String = "",
    val avatar: String = "",
    val signature: String = "",
    @SerializedName("follow_time") val followTime: String = ""
)
