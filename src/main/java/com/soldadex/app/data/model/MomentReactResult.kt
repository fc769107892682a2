/*
 * Holds the reply to a reaction on a moment: the reaction type and the moment's like and dislike
 * counts.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class MomentReactResult(
    @SerializedName("moment_id") val momentId: Long = 0,
    @SerializedName("reaction_type") val reactionType: Int = 0,
    @SerializedName("like_count") val likeCount: Int = 0,
    @SerializedName("dislike_count") val dislikeCount: Int = 0
)
