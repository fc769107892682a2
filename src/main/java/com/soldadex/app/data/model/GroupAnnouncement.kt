/*
 * Carries one group announcement through Gson, whose SerializedName annotations map snake_case
 * JSON keys onto these properties, while title and content keep their own names.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin emits a no-argument constructor that Gson can use, and
 * keys missing from the JSON keep these values.
 */
data class GroupAnnouncement(
    @SerializedName("announcement_id") val announcementId: Long = 0,
    @SerializedName("group_id") val groupId: Long = 0,
    @SerializedName("publisher_id") val publisherId: Long = 0,
    @SerializedName("publisher_nickname") val publisherNickname: String = "",
    val title: String = "",
    val content: String = "",
    @SerializedName("announcement_type") val announcementType: Int = 1,
    @SerializedName("is_pinned") val isPinned: Boolean = false,
    @SerializedName("create_time") val createTime: String = "",
    @SerializedName("update_time") val updateTime: String = ""
)
