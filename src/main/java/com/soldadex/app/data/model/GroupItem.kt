/*
 * Holds one group record read by Gson, whose SerializedName annotations map snake_case JSON keys
 * onto these properties; unannotated keys such as lat must match the property name exactly.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so keys absent from the JSON keep these values; only distance is
 * nullable and stays null when it is missing.
 */
data class GroupItem(
    @SerializedName("group_id") val groupId: Long = 0,
    @SerializedName("group_name") val groupName: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val radius: Int = 0,
    @SerializedName("member_count") val memberCount: Int = 0,
    val status: Int = 1,
    @SerializedName("group_type") val groupType: Int = 1,
    @SerializedName("mqtt_topic") val mqttTopic: String = "",
    val announcement: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val logo: String = "",
    val level: Int = 1,
    @SerializedName("last_active_time") val lastActiveTime: String = "",
    @SerializedName("create_time") val createTime: String = "",
    val distance: Double? = null,
    val role: Int = 0,
    @SerializedName("member_status") val memberStatus: Int = 1,
    @SerializedName("join_time") val joinTime: String = "",
    @SerializedName("leave_time") val leaveTime: String = ""
)
