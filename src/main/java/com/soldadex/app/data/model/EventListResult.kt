/*
 * Holds one page of nearby events, with hasMore read from the has_more key.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class EventListResult(
    val list: List<NearbyEvent> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false,
    val total: Int = 0
)
