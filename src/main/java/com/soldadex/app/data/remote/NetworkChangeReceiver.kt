/*
 * A broadcast receiver that, whenever the active network reports connected, asks NetworkMonitor to
 * reconnect MQTT. It reads nothing from the intent itself.
 */
package com.soldadex.app.data.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log

/** 网络恢复时触发 MQTT 重连的广播接收器 */
class NetworkChangeReceiver(private val cm: ConnectivityManager) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val activeNetwork = cm.activeNetworkInfo
        if (activeNetwork?.isConnected == true) {
            Log.i("NetworkMonitor", "网络恢复（广播），触发 MQTT 重连")
            NetworkMonitor.reconnectMqtt()
        }
    }
}
