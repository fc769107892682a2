/*
 * Backs the login, registration, SMS-code and account screens, exposing login state, a loading
 * flag, a one-shot toast message and an SMS resend countdown as state flows. Each public action
 * checks its input locally, calls AppRepository in viewModelScope and reports failures through the
 * toast. A successful login, registration or restore funnels into the same startup: session
 * written to UserStore and SessionManager, MQTT handler attached and connected, service, heartbeat
 * and push alias started, then loggedIn set true. Logout and successful account deletion run the
 * reverse teardown in a fixed order that ends with loggedIn set false.
 */
package com.soldadex.app.ui.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.local.SettingsStore
import com.soldadex.app.data.local.UnreadManager
import com.soldadex.app.data.local.UserStore
import com.soldadex.app.data.model.ApiResponse
import com.soldadex.app.data.model.LoginResult
import com.soldadex.app.data.remote.GlobalMqttHandler
import com.soldadex.app.data.remote.MqttManager
import com.soldadex.app.data.repository.AppRepository
import com.soldadex.app.push.JPushManager
import com.soldadex.app.service.MqttService
import com.soldadex.app.util.AppForegroundState
import com.soldadex.app.util.NotificationHelper
import com.soldadex.app.work.MqttHeartbeatScheduler
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class AuthViewModel(application: Application) : AndroidViewModel(application) {

    private val repo = AppRepository
    private val userStore = UserStore(application)

    /**
     * Seeded once from SessionManager when the view model is created; afterwards only the login,
     * restore, logout and delete paths change it.
     */
    private val _loggedIn = MutableStateFlow(SessionManager.isLoggedIn)
    val loggedIn = _loggedIn.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    /** 一次性提示，消费后通过 toastShown 清空 */
    private val _toast = MutableStateFlow<String?>(null)
    val toast = _toast.asStateFlow()

    fun toastShown() { _toast.value = null }

    /**
     * Holds the seconds left before another code can be requested; 0 means no countdown is
     * running.
     */
    private val _smsCountdown = MutableStateFlow(0)
    val smsCountdown = _smsCountdown.asStateFlow()

    // ─── 账号登录 ────────────────────────────────────

    fun login(username: String, password: String) {
        // Validation fails before any coroutine starts, so loading is never toggled for blank
        // input.
        if (username.isBlank() || password.isBlank()) {
            _toast.value = "请输入账号和密码"
            return
        }
        launchCall {
            // The fallback message is shown only when the server's own message is blank.
            handleLogin(repo.login(username, password), "账号或密码错误")
        }
    }

    // ─── 账号注册 ────────────────────────────────────

    fun register(username: String, password: String, nickname: String) {
        if (username.isBlank() || password.isBlank()) {
            _toast.value = "请输入账号和密码"
            return
        }
        // Only registration enforces the length rule; a 5-character password is rejected here
        // without a network call.
        if (password.length < 6) {
            _toast.value = "密码至少6位"
            return
        }
        launchCall {
            // A blank nickname falls back to the username, so registering "alice" with nickname ""
            // sends "alice" as both.
            val resp = repo.register(username, password, nickname.ifBlank { username })
            val data = resp.data
            if (!resp.isSuccess || data == null) {
                _toast.value = resp.message.ifBlank { "注册失败" }
            } else {
                onLoginSuccess(data)
                _toast.value = "注册成功"
            }
        }
    }

    // ─── 发送验证码 ──────────────────────────────────

    fun sendSms(phone: String) {
        // Only the length is checked, so any 11-character string passes to the server.
        if (phone.length != 11) {
            _toast.value = "请输入11位手机号"
            return
        }
        // Not wrapped in launchCall, so sending a code never sets the loading flag and catches its
        // own errors.
        viewModelScope.launch {
            try {
                val resp = repo.sendSms(phone)
                _toast.value = if (resp.isSuccess) "验证码已发送" else resp.message.ifBlank { "发送失败" }
                // The countdown starts only after a successful send, so a failed send leaves the
                // button usable.
                if (resp.isSuccess) startCountdown()
            } catch (_: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "发送失败：${e.message}"
            }
        }
    }

    // ─── 手机号登录 ──────────────────────────────────

    fun phoneLogin(phone: String, code: String, nickname: String) {
        if (phone.length != 11 || code.isBlank()) {
            _toast.value = "请输入手机号和验证码"
            return
        }
        launchCall {
            handleLogin(repo.phoneLogin(phone, code, nickname), "验证码错误或已过期")
        }
    }

    // ─── 退出 ────────────────────────────────────────

    fun logout() {
        viewModelScope.launch {
            // A failed server logout is ignored so local teardown still runs.
            try { repo.logout() } catch (_: Exception) {}
            // Reads SessionManager.userId here, before SessionManager.clear() below wipes it.
            JPushManager.unsetAlias(getApplication(), SessionManager.userId)
            MqttService.stop(getApplication())
            MqttHeartbeatScheduler.stop(getApplication())
            GlobalMqttHandler.unsubscribeAllTopics()
            UnreadManager.clearAll()
            NotificationHelper.clearAll(getApplication())
            // The message handler is detached before disconnecting; onLoginSuccess and restore
            // attach it again.
            MqttManager.onMessage = null
            MqttManager.disconnect()
            resetSettingsStore()
            userStore.clear()
            SessionManager.clear()
            // Set last so screens observing loggedIn switch away only after all state has been
            // cleared.
            _loggedIn.value = false
        }
    }

    /**
     * Runs the same teardown as logout, but only when the server confirms deletion; on failure or
     * exception the session stays intact and only a toast is shown.
     */
    fun deleteAccount() {
        viewModelScope.launch {
            _loading.value = true
            try {
                val resp = repo.deleteAccount()
                if (resp.isSuccess) {
                    JPushManager.unsetAlias(getApplication(), SessionManager.userId)
                    MqttService.stop(getApplication())
                    MqttHeartbeatScheduler.stop(getApplication())
                    GlobalMqttHandler.unsubscribeAllTopics()
                    UnreadManager.clearAll()
                    NotificationHelper.clearAll(getApplication())
                    MqttManager.onMessage = null
                    MqttManager.disconnect()
                    resetSettingsStore()
                    userStore.clear()
                    SessionManager.clear()
                    _toast.value = "账号已注销"
                    _loggedIn.value = false
                } else {
                    _toast.value = resp.message.ifBlank { "注销失败" }
                }
            } catch (_: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "注销错误：${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * Puts notification and sound back to enabled and overwrites the stored sound URI, so the next
     * account starts with these settings rather than the previous user's.
     */
    private suspend fun resetSettingsStore() {
        SettingsStore(getApplication()).apply {
            setNotificationEnabled(true)
            setSoundEnabled(true)
            setSoundUri("")
        }
    }

    // ─── 内部：处理登录结果 ──────────────────────────

    private suspend fun handleLogin(resp: ApiResponse<LoginResult>, errMsg: String) {
        val data = resp.data
        // A success flag with null data still counts as failure.
        if (!resp.isSuccess || data == null) {
            _toast.value = resp.message.ifBlank { errMsg }
            return
        }
        onLoginSuccess(data)
    }

    private suspend fun onLoginSuccess(data: LoginResult) {
        // 拉取个人信息以获取签名; the request carries the new token
        SessionManager.token = data.token
        // Any error from the profile request is swallowed, so login proceeds with an empty
        // signature.
        val userInfoResp = try { repo.userInfo() } catch (_: Exception) { null }
        val signature = userInfoResp?.data?.signature ?: ""

        // UserStore keeps the session across restarts for restore(); SessionManager holds it in
        // memory for the current process.
        userStore.saveLogin(data.token, data.userId, data.nickname, data.avatar, data.mqttToken, data.phone, signature)
        SessionManager.updateFromLogin(data.token, data.userId, data.nickname, data.avatar, data.mqttToken, data.phone, signature)
        // The handler is installed before connecting so it is already in place when connect()
        // runs.
        MqttManager.onMessage = { topic, payload -> GlobalMqttHandler.handleMessage(topic, payload) }
        MqttManager.connect(data.userId, data.mqttToken)
        // 启动 MQTT 服务和后台心跳
        MqttService.start(getApplication())
        MqttHeartbeatScheduler.start(getApplication())
        // 激活应用并绑定推送别名
        JPushManager.setAlias(getApplication(), data.userId)
        AppForegroundState.setForeground(true)
        // Flipped only after every startup step above has run.
        _loggedIn.value = true
    }

    // ─── 从 UserStore 恢复会话 ───────────────────────

    fun restore() {
        viewModelScope.launch {
            // first() reads the stored value once; an empty token means no saved session, and
            // nothing changes.
            val token = userStore.token.first()
            if (token.isNotEmpty()) {
                val userId = userStore.userId.first()
                val nickname = userStore.nickname.first()
                val avatar = userStore.avatar.first()
                val mqttToken = userStore.mqttToken.first()
                SessionManager.updateFromLogin(token, userId, nickname, avatar, mqttToken, userStore.phone.first(), userStore.signature.first())
                MqttManager.onMessage = { topic, payload -> GlobalMqttHandler.handleMessage(topic, payload) }
                // Unlike onLoginSuccess, restore connects only when a saved MQTT token exists,
                // though the service and heartbeat start either way.
                if (mqttToken.isNotEmpty()) MqttManager.connect(userId, mqttToken)
                // 启动 MQTT 服务和后台心跳
                MqttService.start(getApplication())
                MqttHeartbeatScheduler.start(getApplication())
                // 恢复激活状态并绑定别名
                JPushManager.setAlias(getApplication(), userId)
                AppForegroundState.setForeground(true)
                _loggedIn.value = true
            }
        }
    }

    // ─── 验证码倒计时 ─────────────────────────────────

    private fun startCountdown() {
        viewModelScope.launch {
            // Emits 60, 59, … 1 one second apart, then 0 after about 60 seconds.
            for (i in 60 downTo 1) {
                _smsCountdown.value = i
                delay(1000)
            }
            _smsCountdown.value = 0
        }
    }

    // ─── 辅助：带 loading 的协程包装 ─────────────────

    private fun launchCall(block: suspend () -> Unit) {
        // Errors not handled inside the block land here: IOException gets the network message and
        // other exceptions show their message; finally clears loading in every case.
        viewModelScope.launch {
            _loading.value = true
            try { block() } catch (_: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "网络错误：${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }
}
