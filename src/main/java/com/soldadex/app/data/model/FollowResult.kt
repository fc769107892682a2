/*
 * Holds a success flag, the is_following state and a message for a follow request.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class FollowResult(
    val success: Boolean = false,
    @SerializedName("is_following") val isFollowing: Boolean = false,
    val message: String = ""
)
