package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/** 个人信息 —— 含 mqtt_token */
data class ProfileResult(
    @SerializedName("user_id") val userId: Long = 0,
    val nickname: String = "",
    val avatar: String = "",
    val signature: String = "",
    val phone: String = "",
    @SerializedName("mqtt_token") val mqttToken: String = "",
)
