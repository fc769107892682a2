/*
 * Holds one group member as read by Gson; user_id and join_time arrive as snake_case keys.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class GroupMember(
    @SerializedName("user_id") val userId: Long = 0,
    val nickname: String = "",
    val avatar: String = "",
    val gender: Int = 0,
    val role: Int = 0,
    @SerializedName("join_time") val joinTime: String = ""
)
