/*
 * Keeps the signed-in user's session in memory as one mutable singleton. The shown code never
 * saves it, so every field starts empty again when the process restarts. updateFromLogin fills
 * every field at once, and clear empties them all.
 */
package com.soldadex.app.data.local

object SessionManager {
    var token: String = ""
    var userId: Long = 0
    var nickname: String = ""
    var avatar: String = ""
    var mqttToken: String = ""
    var phone: String = ""
    var signature: String = ""

    /**
     * Only the token decides login state, so the other fields can hold values while this is false.
     */
    val isLoggedIn: Boolean
        get() = token.isNotEmpty()

    fun clear() {
        token = ""
        userId = 0
        nickname = ""
        avatar = ""
        mqttToken = ""
        phone = ""
        signature = ""
    }

    /**
     * Phone and signature default to empty, so a call that leaves them out overwrites earlier
     * values with "".
     */
    fun updateFromLogin(token: String, userId: Long, nickname: String, avatar: String, mqttToken: String, phone: String = "", signature: String = "") {
        this.token = token
        this.userId = userId
        this.nickname = nickname
        this.avatar = avatar
        this.mqttToken = mqttToken
        this.phone = phone
        this.signature = signature
    }
}
