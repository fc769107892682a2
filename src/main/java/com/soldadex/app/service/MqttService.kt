/*
 * Keeps the MQTT connection alive in a foreground service. start() launches it, every start
 * command reposts the service notification and asks MqttManager to connect with the session's user
 * id and MQTT token, and stop() ends it.
 */
package com.soldadex.app.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.remote.MqttManager
import com.soldadex.app.util.NotificationHelper

/** Foreground service that keeps the MQTT connection of the logged-in user alive. */
class MqttService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs first on each start, because a service launched through startForegroundService must
        // enter the foreground promptly.
        startForeground(NotificationHelper.SERVICE_NOTIFICATION_ID, NotificationHelper.serviceNotification(this))
        MqttManager.ensureConnected(SessionManager.userId, SessionManager.mqttToken)
        // START_STICKY lets the system recreate the service after killing it and pass a null
        // intent, which this method never reads.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, MqttService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, MqttService::class.java))
        }
    }
}
