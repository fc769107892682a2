/*
 * Describes one vote option with its count, a whole-number percent, and whether the current user
 * picked it.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class VoteOption(
    @SerializedName("option_id")    val optionId: Long = 0L,
    val content: String = "",
    @SerializedName("vote_count")   val voteCount: Int = 0,
    val percent: Int = 0,
    @SerializedName("voted_by_me")  val votedByMe: Boolean = false
)
