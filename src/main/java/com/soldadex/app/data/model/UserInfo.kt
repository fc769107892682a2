/*
 * Holds a user profile read from JSON by Gson, with annotated fields taking their snake_case keys.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent keys keep those values; status starts at 1, not 0.
 */
data class UserInfo(
    @SerializedName("user_id") val userId: Long = 0,
    val nickname: String = "",
    val avatar: String = "",
    val gender: Int = 0,
    val city: String = "",
    val phone: String = "",
    val status: Int = 1,
    val signature: String = "",
    val username: String = "",
    @SerializedName("mqtt_token") val mqttToken: String = "",
    @SerializedName("last_online_time") val lastOnlineTime: String = ""
)
