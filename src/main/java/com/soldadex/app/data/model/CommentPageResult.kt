/*
 * Holds one page of moment comments, with hasMore and a total count.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class CommentPageResult(
    val list: List<MomentComment> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false,
    val total: Int = 0
)
