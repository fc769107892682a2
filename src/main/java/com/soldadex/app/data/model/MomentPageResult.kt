/*
 * Holds one page of moments from JSON, plus the has_more flag and next_before_id value.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class MomentPageResult(
    val list: List<MomentItem> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false,
    @SerializedName("next_before_id") val nextBeforeId: Long = 0
)
