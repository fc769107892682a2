/*
 * Holds a list of moment tags, a more-results flag and a total count.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class TagListResult(
    val list: List<MomentTag> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false,
    val total: Int = 0
)
