/*
 * Gson model of one blocked user, mapping snake_case keys through SerializedName.
 */
package com.soldadex.app.data.remote

import com.google.gson.annotations.SerializedName

data class BlockUserItem(
    @SerializedName("user_id") val userId: Long = 0,
    val nickname: String = "",
    val avatar: String = "",
    @SerializedName("create_time") val createTime: String = ""
)
