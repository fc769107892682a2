/*
 * Result of a match that names one group, its MQTT topic and member count, and carries an is_new
 * flag.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class AutoMatchResult(
    @SerializedName("group_id") val groupId: Long = 0,
    @SerializedName("group_name") val groupName: String = "",
    @SerializedName("mqtt_topic") val mqttTopic: String = "",
    @SerializedName("is_new") val isNew: Boolean = false,
    @SerializedName("member_count") val memberCount: Int = 0
)
