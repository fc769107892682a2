/*
 * Holds the profile screen's state: the shown user profile, a saving flag, a one-shot toast
 * message and a saved flag, each exposed as a read-only state flow. loadProfile first shows the
 * values cached in the session, then replaces them with the server copy. updateProfile sends edits
 * and, on success, writes the returned fields to the session, the user store and the shown
 * profile. toastShown and savedHandled reset those two flows once the UI has reacted to them.
 * Settings changes are written to the settings store in the view model's coroutine scope.
 */
package com.soldadex.app.ui.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.local.SettingsStore
import com.soldadex.app.data.local.UserStore
import com.soldadex.app.data.model.UserInfo
import com.soldadex.app.data.repository.AppRepository
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    private val repo = AppRepository
    private val userStore = UserStore(application)
    val settingsStore = SettingsStore(application)

    private val _profile = MutableStateFlow<UserInfo?>(null)
    val profile: StateFlow<UserInfo?> = _profile.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    fun loadProfile() {
        // Seeds from the session only when nothing is shown yet, so a later reload keeps the last
        // server profile visible until the new one arrives.
        if (_profile.value == null) {
            _profile.value = UserInfo(
                userId = SessionManager.userId,
                nickname = SessionManager.nickname,
                avatar = SessionManager.avatar,
                phone = SessionManager.phone,
                signature = SessionManager.signature
            )
        }
        viewModelScope.launch {
            try {
                val resp = repo.userInfo()
                if (resp.isSuccess && resp.data != null) {
                    _profile.value = resp.data
                    SessionManager.nickname = resp.data.nickname
                    SessionManager.avatar = resp.data.avatar
                    SessionManager.signature = resp.data.signature
                    SessionManager.phone = resp.data.phone
                    userStore.updateProfile(resp.data.nickname, resp.data.avatar, resp.data.signature)
                }
            } catch (_: Exception) {}
        }
    }

    fun updateProfile(nickname: String, signature: String, avatarFile: File?) {
        viewModelScope.launch {
            _loading.value = true
            try {
                // A blank nickname such as "  " is sent as null, but the signature is always sent
                // as given, even when blank.
                val resp = repo.updateProfile(
                    nickname.ifBlank { null },
                    signature,
                    avatarFile
                )
                if (resp.isSuccess && resp.data != null) {
                    SessionManager.nickname = resp.data.nickname
                    SessionManager.avatar = resp.data.avatar
                    SessionManager.signature = resp.data.signature
                    userStore.updateProfile(resp.data.nickname, resp.data.avatar, resp.data.signature)
                    // Calling copy on a null profile yields null, so if nothing was loaded before
                    // saving, the shown profile stays empty.
                    _profile.value = _profile.value?.copy(
                        nickname = resp.data.nickname,
                        avatar = resp.data.avatar,
                        signature = resp.data.signature
                    )
                    _toast.value = "保存成功"
                    _saved.value = true
                } else {
                    _toast.value = resp.message.ifBlank { "保存失败" }
                }
            } catch (_: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "网络错误：${e.message}"
            } finally {
                // Runs after success, failure and exceptions alike, so the loading flag cannot
                // stay on.
                _loading.value = false
            }
        }
    }

    /** Forgets the shown profile, so the next user's starts from their own session. */
    fun reset() { _profile.value = null }

    fun setNotificationEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsStore.setNotificationEnabled(enabled) }
    }

    fun setSoundEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsStore.setSoundEnabled(enabled) }
    }

    fun setSoundUri(uri: String) {
        viewModelScope.launch { settingsStore.setSoundUri(uri) }
    }

    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    fun toastShown() { _toast.value = null }

    private val _saved = MutableStateFlow(false)
    val saved: StateFlow<Boolean> = _saved.asStateFlow()

    fun savedHandled() { _saved.value = false }
}
