package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

// 登录响应
data class LoginResult(
    @SerializedName("user_id") val userId: Long = 0,
    val token: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val phone: String = "",
    @SerializedName("is_new") val isNew: Boolean = false,
    @SerializedName("mqtt_token") val mqttToken: String = ""
)
