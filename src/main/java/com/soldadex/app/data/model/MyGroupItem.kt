/*
 * Describes one group as decoded by Gson: identity, MQTT topic, lat/lng centre with radius,
 * region, display details and unread count; snake_case keys map through SerializedName, others
 * match property names.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * groupType and level default to 1, not 0, so items lacking those keys read as 1.
 */
data class MyGroupItem(
    @SerializedName("group_id") val groupId: Long = 0,
    @SerializedName("group_name") val groupName: String = "",
    @SerializedName("mqtt_topic") val mqttTopic: String = "",
    @SerializedName("member_count") val memberCount: Int = 0,
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val radius: Int = 0,
    val role: Int = 0,
    @SerializedName("group_type") val groupType: Int = 1,
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val logo: String = "",
    val level: Int = 1,
    @SerializedName("last_active_time") val lastActiveTime: String = "",
    @SerializedName("unread_count") val unreadCount: Int = 0
)
