/*
 * Keeps the signed-in session in a Preferences DataStore reached through context.userStore.
 * saveLogin writes every field in one transaction, updateProfile rewrites only the three profile
 * fields, and clear wipes the whole store. Callers either collect the flows, which emit again on
 * each change, or call readToken for a one-off value. Missing keys read back as "" or 0L.
 */
package com.soldadex.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * 本地持久化：Token / 当前用户信息 / MQTT 凭据。
 */
class UserStore(private val context: Context) {
    companion object {
        /**
         * The string names identify the stored entries, so renaming one makes values saved under
         * the old name unreachable.
         */
        private val KEY_TOKEN = stringPreferencesKey("token")
        private val KEY_USER_ID = longPreferencesKey("user_id")
        private val KEY_NICKNAME = stringPreferencesKey("nickname")
        private val KEY_AVATAR = stringPreferencesKey("avatar")
        private val KEY_MQTT_TOKEN = stringPreferencesKey("mqtt_token")
        private val KEY_PHONE = stringPreferencesKey("phone")
        private val KEY_SIGNATURE = stringPreferencesKey("signature")
    }

    /**
     * Each flow maps the whole preferences snapshot, so it may emit again when an unrelated key
     * changes; after clear every flow yields its default.
     */
    val token: Flow<String> = context.userStore.data.map { it[KEY_TOKEN] ?: "" }
    val userId: Flow<Long> = context.userStore.data.map { it[KEY_USER_ID] ?: 0L }
    val nickname: Flow<String> = context.userStore.data.map { it[KEY_NICKNAME] ?: "" }
    val avatar: Flow<String> = context.userStore.data.map { it[KEY_AVATAR] ?: "" }
    val mqttToken: Flow<String> = context.userStore.data.map { it[KEY_MQTT_TOKEN] ?: "" }
    val phone: Flow<String> = context.userStore.data.map { it[KEY_PHONE] ?: "" }
    val signature: Flow<String> = context.userStore.data.map { it[KEY_SIGNATURE] ?: "" }

    suspend fun readToken(): String {
        // DataStore's data flow never completes, so take only the current snapshot
        val prefs = context.userStore.data.first()
        return prefs[KEY_TOKEN] ?: ""
    }

    suspend fun saveLogin(
        token: String,
        userId: Long,
        nickname: String,
        avatar: String,
        mqttToken: String,
        phone: String = "",
        signature: String = ""
    ) {
        // One edit block commits all seven keys together, so observers never see a new token
        // paired with an older login's user id.
        context.userStore.edit {
            it[KEY_TOKEN] = token
            it[KEY_USER_ID] = userId
            it[KEY_NICKNAME] = nickname
            it[KEY_AVATAR] = avatar
            it[KEY_MQTT_TOKEN] = mqttToken
            // The "" defaults overwrite any earlier phone or signature rather than keeping them.
            it[KEY_PHONE] = phone
            it[KEY_SIGNATURE] = signature
        }
    }

    suspend fun updateProfile(nickname: String, avatar: String, signature: String) {
        // Leaves token, userId, mqttToken and phone untouched.
        context.userStore.edit {
            it[KEY_NICKNAME] = nickname
            it[KEY_AVATAR] = avatar
            it[KEY_SIGNATURE] = signature
        }
    }

    suspend fun clear() {
        // Removes every key in this store, including any not declared above.
        context.userStore.edit { it.clear() }
    }
}
