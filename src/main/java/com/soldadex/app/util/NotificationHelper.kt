/*
 * Builds and posts the app's Android notifications. Message notifications first read three
 * settings from SettingsStore, then choose a sound and a channel keyed by that sound. Each one is
 * posted under the group id, so a group's newer message replaces its older one. The service
 * notification uses its own low-importance channel. The enable-notifications prompt is tracked by
 * one flag in SharedPreferences, set by markPromptedNotification and read by
 * shouldPromptEnableNotification.
 */
package com.soldadex.app.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.soldadex.app.MainActivity
import com.soldadex.app.R
import com.soldadex.app.data.local.SettingsStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Message notifications (one per group, id = group id) under the user's notification, sound and
 * ringtone settings, the MQTT service's own notification, and the "turn notifications on" prompt.
 */
object NotificationHelper {
    /** Stored as the ringtone when the user picks "silent"; a blank ringtone is the system default. */
    const val SILENT = "silent"
    /**
     * clearAll skips this id so the service's ongoing notification stays.
     */
    const val SERVICE_NOTIFICATION_ID = Int.MAX_VALUE
    private const val SERVICE_CHANNEL = "mqtt_service"
    private const val PREFS = "notification_prompt"
    private const val KEY_PROMPTED = "prompted"

    fun showMessageNotification(context: Context, groupId: Long, title: String, text: String) {
        val settings = SettingsStore(context)
        // runBlocking blocks the calling thread until each settings flow yields its first value.
        val (enabled, soundOn, soundUri) = runBlocking {
            Triple(settings.notificationEnabled.first(), settings.soundEnabled.first(), settings.soundUri.first())
        }
        // Returns before any channel is created when notifications are off or the app is in front.
        if (!enabled || AppForegroundState.isForeground) return
        // For example, sound on with a blank uri gives the system default, while "silent" or sound
        // off gives null, which is the silent channel.
        val sound = when {
            !soundOn || soundUri == SILENT -> null
            soundUri.isBlank() -> Settings.System.DEFAULT_NOTIFICATION_URI
            else -> Uri.parse(soundUri)
        }
        // A channel's sound is fixed once created, so each sound has its own channel.
        val channelId = if (sound == null) "messages_silent" else "messages_${sound.toString().hashCode()}"
        // Channels exist from API 26. On older versions the builder's setSound below plays the
        // sound instead.
        if (Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel(channelId, "群消息", NotificationManager.IMPORTANCE_HIGH)
            channel.setSound(sound, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
            manager(context).createNotificationChannel(channel)
        }
        // The group id as request code keeps one PendingIntent per group. SINGLE_TOP reuses a
        // MainActivity already on top instead of stacking another.
        val open = PendingIntent.getActivity(
            context, groupId.toInt(),
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_tab_chat)
            .setContentTitle(title)
            .setContentText(text)
            .setSound(sound)
            .setAutoCancel(true)
            .setContentIntent(open)
            .build()
        // Same id as cancelNotification, so opening a group can remove its notification.
        manager(context).notify(groupId.toInt(), notification)
    }

    /**
     * IMPORTANCE_MIN keeps the connection notice quiet, and setOngoing stops the user from swiping
     * it away.
     */
    fun serviceNotification(context: Context): android.app.Notification {
        if (Build.VERSION.SDK_INT >= 26) {
            manager(context).createNotificationChannel(
                NotificationChannel(SERVICE_CHANNEL, "消息连接", NotificationManager.IMPORTANCE_MIN)
            )
        }
        return NotificationCompat.Builder(context, SERVICE_CHANNEL)
            .setSmallIcon(R.drawable.ic_tab_chat)
            .setContentTitle("正在接收群消息")
            .setOngoing(true)
            .build()
    }

    fun cancelNotification(context: Context, groupId: Long) {
        manager(context).cancel(groupId.toInt())
    }

    /** Removes the message notifications; the service's own goes with the service. */
    fun clearAll(context: Context) {
        // Lists only this app's active notifications, cancelling each one except the service's.
        manager(context).activeNotifications
            .filter { it.id != SERVICE_NOTIFICATION_ID }
            .forEach { manager(context).cancel(it.id) }
    }

    /** Notifications are off for the app and the user has not been asked yet. */
    fun shouldPromptEnableNotification(context: Context): Boolean =
        !NotificationManagerCompat.from(context).areNotificationsEnabled() &&
            !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PROMPTED, false)

    /**
     * After this, shouldPromptEnableNotification stays false until the app's data is cleared.
     */
    fun markPromptedNotification(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_PROMPTED, true).apply()
    }

    fun openNotificationSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun manager(context: Context) =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
