package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/** 附近事件 */
data class NearbyEvent(
    @SerializedName("event_id") val eventId: Long = 0,
    @SerializedName("publisher_id") val publisherId: Long = 0,
    @SerializedName("publisher_nickname") val publisherNickname: String = "",
    val title: String = "",
    val content: String = "",
    @SerializedName("event_type") val eventType: Int = 99,
    val level: Int = 1,
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val distance: Int = 0,
    @SerializedName("group_id") val groupId: Long = 0,
    val images: List<String> = emptyList(),
    @SerializedName("view_count") val viewCount: Int = 0,
    @SerializedName("like_count") val likeCount: Int = 0,
    @SerializedName("has_liked") val likedByMe: Boolean = false,
    val status: Int = 1,
    @SerializedName("expire_time") val expireTime: String = "",
    @SerializedName("create_time") val createTime: String = "",
)
