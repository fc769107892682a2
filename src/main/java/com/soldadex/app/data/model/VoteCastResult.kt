/*
 * Carries a vote's id, its voter total and the per-option tallies, read from snake_case JSON keys.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class VoteCastResult(
    @SerializedName("vote_id")     val voteId: Long = 0L,
    @SerializedName("total_voters") val totalVoters: Int = 0,
    val options: List<VoteOption> = emptyList()
)
