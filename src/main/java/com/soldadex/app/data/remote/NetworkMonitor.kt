/*
 * Watches connectivity two ways, with a NetworkCallback and a CONNECTIVITY_ACTION broadcast
 * receiver. Both lead into reconnectMqtt, which forces an MQTT reconnect only when SessionManager
 * has a login and MQTT is not connected. The registered flag makes repeated register or unregister
 * calls do nothing. One network change can fire both sources, and the second one is skipped by
 * MqttManager's connected or connecting checks.
 */
package com.soldadex.app.data.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.util.Log
import com.soldadex.app.data.local.SessionManager

/**
 * 网络状态监听
 * 网络恢复时自动触发 MQTT 重连
 */
object NetworkMonitor {

    private const val TAG = "NetworkMonitor"
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var legacyReceiver: BroadcastReceiver? = null
    private var registered = false

    /**
     * 注册网络状态监听
     */
    fun register(context: Context) {
        // The flag is set before the registrations, so a second call returns early even if the
        // first one throws partway.
        if (registered) return
        registered = true
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.i(TAG, "网络恢复，触发 MQTT 重连")
                reconnectMqtt()
            }
            override fun onLost(network: Network) {
                Log.i(TAG, "网络丢失")
            }
        }
        // An empty NetworkRequest matches networks with default capabilities, and onAvailable
        // calls reconnectMqtt for each one.
        cm.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            networkCallback!!
        )
        // 连接变化广播：与回调一起触发重连
        legacyReceiver = NetworkChangeReceiver(cm).also {
            @Suppress("DEPRECATION")
            context.applicationContext.registerReceiver(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    /**
     * 注销监听
     */
    fun unregister(context: Context) {
        if (!registered) return
        registered = false
        networkCallback?.let {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.unregisterNetworkCallback(it)
        }
        networkCallback = null
        // The receiver was registered on the application context, so it is unregistered there too,
        // whatever context is passed in.
        legacyReceiver?.let { context.applicationContext.unregisterReceiver(it) }
        legacyReceiver = null
    }

    /**
     * 网络恢复时：若 MQTT 未连接但已有登录信息，强制重连
     */
    internal fun reconnectMqtt() {
        val uid = SessionManager.userId
        val token = SessionManager.mqttToken
        // For example, uid 0 or an empty token is treated as not logged in, and nothing happens.
        if (uid != 0L && token.isNotEmpty()) {
            if (!MqttManager.connected) {
                Log.i(TAG, "reconnectMqtt: 网络恢复，强制重连 uid=$uid")
                MqttManager.forceReconnect(uid, token)
            } else {
                Log.d(TAG, "reconnectMqtt: MQTT 已连接，跳过")
            }
        } else {
            Log.d(TAG, "reconnectMqtt: 用户未登录，跳过")
        }
    }
}
