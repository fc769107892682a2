/*
 * Schedules and cancels one named periodic job through WorkManager, and each run hands the
 * session's current user id and MQTT token to MqttManager.ensureConnected. Both start and stop
 * address the job by WORK_NAME, so stop cancels exactly what start enqueued.
 */
package com.soldadex.app.work

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.remote.MqttManager
import java.util.concurrent.TimeUnit

/** Periodic work (every 15 minutes, WorkManager's shortest period) that reconnects MQTT when it dropped. */
object MqttHeartbeatScheduler {
    private const val WORK_NAME = "mqtt_heartbeat"

    fun start(context: Context) {
        val request = PeriodicWorkRequestBuilder<MqttHeartbeatWorker>(15, TimeUnit.MINUTES).build()
        // KEEP leaves an already queued job and its timing in place, so calling start again does
        // not reset the period.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    fun stop(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
    }
}

class MqttHeartbeatWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        MqttManager.ensureConnected(SessionManager.userId, SessionManager.mqttToken)
        // Success is returned without checking the connection; the next period tries again.
        return Result.success()
    }
}
