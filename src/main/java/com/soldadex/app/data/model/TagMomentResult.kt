/*
 * Holds a list of moments, a more-results flag and a next_before_id value that defaults to 0.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class TagMomentResult(
    val list: List<MomentItem> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false,
    @SerializedName("next_before_id") val nextBeforeId: Long = 0
)
