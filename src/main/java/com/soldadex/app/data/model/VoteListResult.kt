package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 投票列表结果
 */
data class VoteListResult(
    val list: List<GroupVote> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false,
    val total: Int = 0
)
