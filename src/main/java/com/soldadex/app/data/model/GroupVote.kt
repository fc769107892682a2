package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

// 投票数据模型
data class GroupVote(
    @SerializedName("vote_id") val voteId: Long = 0,
    @SerializedName("group_id") val groupId: Long = 0,
    @SerializedName("creator_id") val creatorId: Long = 0,
    @SerializedName("creator_nickname") val creatorNickname: String = "",
    @SerializedName("creator_avatar") val creatorAvatar: String = "",
    val title: String = "",
    val description: String = "",
    @SerializedName("vote_type") val voteType: Int = 1,
    @SerializedName("max_choices") val maxChoices: Int = 1,
    val deadline: String = "",
    @SerializedName("total_voters") val totalVoters: Int = 0,
    val status: Int = 1,
    @SerializedName("has_voted") val hasVoted: Boolean = false,
    @SerializedName("is_pinned") val isPinned: Boolean = false,
    val options: List<VoteOption> = emptyList(),
    @SerializedName("create_time") val createTime: String = ""
)
