/*
 * Runs report and block requests through AppRepository in viewModelScope and turns each outcome
 * into a toast message. The UI should call toastShown after displaying it; that clears the value
 * so the same text is not shown again. loading is set only while a report is being submitted, and
 * block results go to a callback instead.
 */
package com.soldadex.app.ui.components

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.soldadex.app.data.repository.AppRepository

import java.io.IOException

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 共享 ViewModel：举报 + 拉黑。
 */
class CommonViewModel(application: Application) : AndroidViewModel(application) {

    private val repo = AppRepository

    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    fun toastShown() { _toast.value = null }

    fun submitReport(targetType: Int, targetId: Long, reason: Int, description: String = "") {
        viewModelScope.launch {
            _loading.value = true
            try {
                val resp = repo.createReport(targetType, targetId, reason, description)
                // A blank server message falls back to the generic failure text.
                _toast.value = if (resp.isSuccess) "举报已提交，我们会尽快处理" else (resp.message.ifBlank { "举报失败" })
            } catch (e: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "举报错误：${e.message}"
            } finally {
                // Reset in finally so loading clears after both success and error.
                _loading.value = false
            }
        }
    }

    fun blockUser(userId: Long, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val resp = repo.blockAdd(userId)
                _toast.value = if (resp.isSuccess) "已拉黑" else (resp.message.ifBlank { "拉黑失败" })
                onResult(resp.isSuccess)
            } catch (e: Exception) {
                _toast.value = "网络错误"
                onResult(false)
            }
        }
    }
}
