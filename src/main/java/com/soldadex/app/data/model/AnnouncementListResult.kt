/*
 * Holds one page of group announcements, as Gson maps it from JSON.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class AnnouncementListResult(
    val list: List<GroupAnnouncement> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false,
    val total: Int = 0
)
