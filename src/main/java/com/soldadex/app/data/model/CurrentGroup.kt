/*
 * Holds a group's details as parsed by Gson, with @SerializedName mapping the snake_case JSON keys
 * to camelCase properties and every field given a default value.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * level defaults to 1, while the other numeric fields default to 0.
 */
data class CurrentGroup(
    @SerializedName("group_id") val groupId: Long = 0,
    @SerializedName("group_name") val groupName: String = "",
    @SerializedName("mqtt_topic") val mqttTopic: String = "",
    @SerializedName("member_count") val memberCount: Int = 0,
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val radius: Int = 0,
    val role: Int = 0,
    val logo: String = "",
    val level: Int = 1,
    @SerializedName("group_type") val groupType: Int = 0
)
