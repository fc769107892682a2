package com.soldadex.app.data.remote

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.local.UnreadManager
import com.soldadex.app.data.model.MyGroupItem
import com.soldadex.app.util.NotificationHelper
import java.util.concurrent.ConcurrentHashMap

/**
 * Receives the MQTT messages of every joined group that no open chat takes: each chat message of
 * another member counts as unread and posts a notification for its group.
 */
object GlobalMqttHandler {
    private var appContext: Context? = null
    private val groupNames = ConcurrentHashMap<Long, String>()
    private val topics = ConcurrentHashMap.newKeySet<String>()

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun updateGroupNames(groups: List<MyGroupItem>) {
        groupNames.clear()
        groups.forEach { groupNames[it.groupId] = it.groupName }
    }

    /** One topic per joined group and user: group/{groupId}/user/{userId}. */
    fun subscribeAllTopics() {
        val uid = SessionManager.userId
        if (uid == 0L) return
        groupNames.keys.forEach { groupId ->
            val topic = "group/$groupId/user/$uid"
            if (topics.add(topic)) MqttManager.subscribe(topic)
        }
    }

    fun unsubscribeAllTopics() {
        topics.forEach { MqttManager.unsubscribe(it) }
        topics.clear()
    }

    fun handleMessage(topic: String, payload: String) {
        val groupId = topic.split('/').getOrNull(1)?.toLongOrNull() ?: return
        val json = try {
            JsonParser.parseString(payload).asJsonObject
        } catch (_: Exception) {
            return
        }
        // Notices (recall, read receipts, announcements...) only matter to an open chat.
        if (json.has("type") || !json.has("msg_id")) return
        if (json.long("uid") == SessionManager.userId) return
        UnreadManager.increment(groupId)
        val context = appContext ?: return
        val preview = when (json.long("msg_type").toInt()) {
            2 -> "[图片]"
            3 -> "[语音]"
            4 -> "[视频]"
            else -> json.string("content")
        }
        NotificationHelper.showMessageNotification(
            context, groupId, groupNames[groupId] ?: "群消息", "${json.string("nickname")}: $preview"
        )
    }

    private fun JsonObject.long(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asLong ?: 0L
    private fun JsonObject.string(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
}
