/*
 * Holds one page of follow users, with a has_more paging flag and a total.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class FollowListResult(
    val list: List<FollowUser> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false,
    val total: Int = 0
)
