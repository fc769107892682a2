/*
 * Describes one group as exchanged in JSON through Gson, covering its area, type, membership,
 * status, announcement, place names and activity; annotated fields take snake_case keys, the rest
 * match property names.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates the no-argument constructor Gson uses, and
 * any key the JSON omits, such as in_group, stays at its value here.
 */
data class GroupInfo(
    @SerializedName("group_id") val groupId: Long = 0,
    @SerializedName("group_name") val groupName: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val radius: Int = 0,
    @SerializedName("area_type") val areaType: Int = 0,
    @SerializedName("group_type") val groupType: Int = 1,
    @SerializedName("member_count") val memberCount: Int = 0,
    val status: Int = 1,
    @SerializedName("mqtt_topic") val mqttTopic: String = "",
    val announcement: String = "",
    @SerializedName("announcement_time") val announcementTime: String = "",
    @SerializedName("last_active_time") val lastActiveTime: String = "",
    @SerializedName("create_time") val createTime: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val logo: String = "",
    val level: Int = 1,
    @SerializedName("activity_score") val activityScore: Int = 0,
    @SerializedName("in_group") val inGroup: Boolean = false
)
