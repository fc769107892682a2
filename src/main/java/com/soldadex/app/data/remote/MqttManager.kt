/*
 * Keeps one paho MqttAsyncClient for the process, logging in with the user id as username and the
 * MQTT token as password. Callers set the onMessage, onConnected and onDisconnected handlers.
 * Topics passed to subscribe are stored in a set, so a topic added before the connection exists is
 * subscribed in connectComplete, and every stored topic is subscribed again after each automatic
 * reconnect. The connecting flag lets only one connect attempt run at a time: connect or
 * forceReconnect sets it, and connectComplete, a failure, connectionLost or disconnect clears it.
 * Failures post a message to connectionError, which a success clears.
 */
package com.soldadex.app.data.remote

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

object MqttManager {
    private const val TAG = "MqttManager"

    /**
     * The current client. Callbacks compare their own client against this field, so events from a
     * client that has been replaced or dropped are ignored.
     */
    private var client: MqttAsyncClient? = null

    /** 内存缓存的 topic 集合，connect 前调用 subscribe 也能生效 */
    // Changed on the main thread and read by paho's callback thread, so a concurrent set.
    private val subscribedTopics: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Volatile because paho's callback threads write it and other threads read it. Only the
     * current client's connectComplete sets it true.
     */
    @Volatile
    var connected = false
        private set

    /** 是否正在连接中（防止并发重连），AtomicBoolean 保证原子性 */
    private val connecting = AtomicBoolean(false)

    /**
     * These handlers run on paho's callback threads. onDisconnected fires both on a lost
     * connection and on a failed connect. onConnected fires only on the first connect, not on
     * automatic reconnects.
     */
    var onMessage: ((topic: String, payload: String) -> Unit)? = null
    var onDisconnected: (() -> Unit)? = null
    var onConnected: (() -> Unit)? = null

    /**
     * 连接失败提示：创建客户端异常或连接失败时设置，连接成功时清空。
     */
    private val _connectionError = MutableStateFlow<String?>(null)
    val connectionError: StateFlow<String?> = _connectionError.asStateFlow()

    /**
     * Lets the UI dismiss the error. The next failure sets it again.
     */
    fun clearConnectionError() {
        _connectionError.value = null
    }

    /**
     * 确保 MQTT 已连接：
     * - 已连接或正在连接则无操作
     * - 未连接则触发重连
     */
    fun ensureConnected(uid: Long, mqttToken: String) {
        // A uid of 0 or an empty token means there is no session, so nothing starts.
        if (uid == 0L || mqttToken.isEmpty()) {
            Log.w(TAG, "ensureConnected: uid 或 mqttToken 为空，跳过")
            return
        }
        if (connected) {
            Log.d(TAG, "ensureConnected: 已连接，无需重连")
            return
        }
        // This get() is only a quick early exit. The compareAndSet in connect still decides which
        // call starts the attempt.
        if (connecting.get()) {
            Log.d(TAG, "ensureConnected: 正在连接中，跳过")
            return
        }
        Log.i(TAG, "ensureConnected: MQTT 未连接，主动触发重连 uid=$uid")
        connect(uid, mqttToken)
    }

    /**
     * 强制重连：
     * - 已连接或已有连接进行中则跳过
     * - 清理旧 client 后发起新连接
     */
    fun forceReconnect(uid: Long, mqttToken: String) {
        if (uid == 0L || mqttToken.isEmpty()) {
            Log.w(TAG, "forceReconnect: uid 或 mqttToken 为空，跳过")
            return
        }
        if (connected) {
            Log.d(TAG, "forceReconnect: 已连接，无需重连")
            return
        }
        // This caller takes the attempt flag itself and then skips connect, because connect would
        // fail its own compareAndSet on the flag that is already set.
        if (!connecting.compareAndSet(false, true)) {
            Log.w(TAG, "forceReconnect: 已有连接正在进行中，跳过")
            return
        }

        Log.w(TAG, "forceReconnect: 强制重连，清理旧 client 后发起新连接")
        cleanupClient()
        doConnect(uid, mqttToken)
    }

    /**
     * 建立 MQTT 连接。
     * @param uid 用户 ID，用作 username
     * @param mqttToken password
     */
    fun connect(uid: Long, mqttToken: String) {
        // Unlike ensureConnected and forceReconnect, this does not check uid or token.
        if (connected) {
            Log.d(TAG, "connect: 已连接，跳过")
            return
        }
        // If two calls race, the first changes false to true and goes on, and the second sees true
        // and returns. The flag stays true until a callback or the catch in doConnect resets it.
        if (!connecting.compareAndSet(false, true)) {
            Log.w(TAG, "connect: 已有连接正在进行中，跳过")
            return
        }

        cleanupClient()
        doConnect(uid, mqttToken)
    }

    /**
     * Precondition: the caller has already set connecting and has run cleanupClient, so client is
     * null here.
     */
    private fun doConnect(uid: Long, mqttToken: String) {
        // ClientId 使用前缀 "android_"
        val clientId = "android_${uid}"
        // The system property soldadex.mqtt_uri overrides the default broker URI.
        val serverUri = System.getProperty("soldadex.mqtt_uri") ?: "ws://broker.example:9002/mqtt"
        Log.i(TAG, "doConnect: 开始连接 MQTT, serverUri=$serverUri, uid=$uid, clientId=$clientId, 已缓存topic数=${subscribedTopics.size}")
        try {
            val mqttClient = MqttAsyncClient(
                serverUri,
                clientId,
                MemoryPersistence()
            )
            // The client is stored before setCallback and connect, so the identity checks in the
            // callbacks match this client.
            client = mqttClient

            mqttClient.setCallback(object : MqttCallbackExtended {
                // reconnect is false for the first connect and true for each automatic reconnect
                // by paho.
                override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                    Log.i(TAG, "connectComplete: reconnect=$reconnect, serverURI=$serverURI, 待订阅topic数=${subscribedTopics.size}")
                    // A client dropped by disconnect() while it was still connecting (paho keeps the
                    // callback given at connect time) is closed, and leaves the state alone.
                    if (client !== mqttClient) {
                        runCatching { mqttClient.disconnectForcibly(0, 1000); mqttClient.close(true) }
                        return
                    }
                    // State is updated before onConnected runs, so the handler already sees
                    // connected as true.
                    connected = true
                    connecting.set(false)
                    _connectionError.value = null
                    if (!reconnect) {
                        Log.i(TAG, "connect: MQTT 连接成功 ✓")
                        onConnected?.invoke()
                    } else {
                        Log.i(TAG, "connect: MQTT 自动重连成功 ✓")
                    }
                    // 重连后重新订阅（只迭代不修改）
                    val topicsToResubscribe = subscribedTopics.toList()
                    Log.i(TAG, "connectComplete: 重新订阅 ${topicsToResubscribe.size} 个 topic")
                    // With a clean session the broker discards subscriptions, so every stored
                    // topic must be subscribed again after each connect. The toList copy lets
                    // subscribe or unsubscribe change the set during the loop.
                    topicsToResubscribe.forEach { doSubscribe(it) }
                }

                override fun connectionLost(cause: Throwable?) {
                    Log.w(TAG, "connectionLost: ${cause?.message}", cause)
                    // Clearing connecting lets a later ensureConnected or forceReconnect start a
                    // new client, while paho's automatic reconnect may still bring this one back.
                    connected = false
                    connecting.set(false)
                    onDisconnected?.invoke()
                }

                override fun messageArrived(topic: String?, message: MqttMessage?) {
                    // A null topic, message or payload is dropped. The payload is decoded as
                    // UTF-8.
                    if (topic == null || message == null) return
                    val bytes = message.payload ?: return
                    val payload = String(bytes, Charsets.UTF_8)
                    Log.d(TAG, "messageArrived: topic=$topic, payloadLen=${payload.length}")
                    onMessage?.invoke(topic, payload)
                }

                override fun deliveryComplete(token: IMqttDeliveryToken?) {}
            })

            // Automatic reconnect is on, the connect timeout is 10 s, and the keep-alive is 60 s.
            val options = MqttConnectOptions().apply {
                isAutomaticReconnect = true
                isCleanSession = true // 不持久化会话
                connectionTimeout = 10
                keepAliveInterval = 60
                userName = uid.toString()
                password = mqttToken.toCharArray()
                // 使用 MQTT 3.1.1
                mqttVersion = MqttConnectOptions.MQTT_VERSION_3_1_1
            }

            Log.d(TAG, "doConnect: 正在发送连接请求...")
            mqttClient.connect(options, null, object : IMqttActionListener {
                // This only logs. The connection state is set in connectComplete.
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    Log.i(TAG, "doConnect.onSuccess: 连接请求已接受")
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    // A dropped client's failure (closed by disconnect()) is not this connection's.
                    if (client !== mqttClient) return
                    connecting.set(false)
                    connected = false
                    Log.e(TAG, "doConnect.onFailure: MQTT 连接失败 ✗", exception)
                    _connectionError.value = "服务器连接异常，请稍后重试"
                    onDisconnected?.invoke()
                }
            })
        } catch (e: Exception) {
            // This runs when creating or starting the client throws. It resets both flags so the
            // next attempt can go ahead. Unlike onFailure, it does not call onDisconnected.
            connecting.set(false)
            connected = false
            Log.e(TAG, "doConnect: 创建 MQTT 客户端异常", e)
            _connectionError.value = "服务器连接异常，请稍后重试"
        }
    }

    fun subscribe(topic: String) {
        // The topic is stored first so it is kept even when there is no connection yet. Adding a
        // topic already in the set changes nothing, but if connected it is subscribed again.
        subscribedTopics.add(topic)
        val currentClient = client
        if (currentClient != null && currentClient.isConnected) {
            // 已连接，直接订阅
            doSubscribe(topic)
        } else {
            // 未连接，仅缓存，connect 成功后由 connectComplete 自动订阅
            Log.d(TAG, "subscribe: client未连接，已缓存 topic=$topic (总缓存数=${subscribedTopics.size})")
        }
    }

    /** 内部订阅方法（已连接时直接订阅，供 subscribe 和 connectComplete 复用） */
    private fun doSubscribe(topic: String) {
        // Subscribes at QoS 1. A failure is only logged, and the topic stays in the set, so the
        // next connectComplete tries it again.
        val currentClient = client ?: return
        if (!currentClient.isConnected) {
            Log.w(TAG, "doSubscribe: client未连接，跳过 topic=$topic")
            return
        }
        try {
            currentClient.subscribe(topic, 1, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    Log.i(TAG, "subscribe成功 ✓: topic=$topic")
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Log.e(TAG, "subscribe失败 ✗: topic=$topic, error=${exception?.message}", exception)
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "subscribe异常: topic=$topic, ${e.message}", e)
        }
    }

    fun unsubscribe(topic: String) {
        Log.d(TAG, "unsubscribe: topic=$topic")
        // Removing the topic keeps it from coming back on reconnect. Any exception from the client
        // is logged and ignored.
        subscribedTopics.remove(topic)
        try {
            client?.unsubscribe(topic)
        } catch (e: Exception) {
            Log.e(TAG, "unsubscribe异常: ${e.message}", e)
        }
    }

    /**
     * 清理旧 MQTT 客户端：关闭连接、释放资源。
     */
    private fun cleanupClient() {
        // Each step has its own try, so a failure in one still lets the later steps run. The
        // callback is unbound, then the client is disconnected with a 1000 ms timeout and
        // force-closed.
        val old = client ?: return
        try {
            old.setCallback(null) // 先解绑回调，避免旧回调被触发
        } catch (_: Exception) {}
        try {
            if (old.isConnected) {
                old.disconnectForcibly(1000)
            }
        } catch (_: Exception) {}
        try {
            old.close(true)
        } catch (_: Exception) {}
        client = null
        // The connecting flag is left alone here: connect and forceReconnect still hold it for the
        // new attempt.
        connected = false
    }

    /**
     * This also forgets all topics and clears the attempt flag. The handler fields are kept.
     */
    fun disconnect() {
        Log.d(TAG, "disconnect: 清空所有状态, client=${client != null}, topic数=${subscribedTopics.size}")
        cleanupClient()
        connecting.set(false)
        subscribedTopics.clear()
    }
}
