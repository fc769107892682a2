/*
 * Holds system-notice state as StateFlows for the UI: the unread count, the accumulated list, the
 * first-load flag, whether more pages remain, and a one-shot toast message. Network calls run in
 * viewModelScope through call(). On success, call() runs a state update. Otherwise it sets the
 * toast from the server message, a fallback text, or the exception. Callers clear the toast with
 * toastShown. Local read flags and the count are changed only after the server confirms.
 */
package com.soldadex.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldadex.app.data.model.ApiResponse
import com.soldadex.app.data.model.SystemNotice
import com.soldadex.app.data.repository.AppRepository
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** System notices: the unread count for the bell, and the paged list where they are read. */
class NoticeViewModel : ViewModel() {

    private val repo = AppRepository

    private val _unreadCount = MutableStateFlow(0)
    val unreadCount: StateFlow<Int> = _unreadCount.asStateFlow()

    private val _list = MutableStateFlow<List<SystemNotice>>(emptyList())
    val list: StateFlow<List<SystemNotice>> = _list.asStateFlow()

    /** False until the first page has come back (or failed). */
    private val _loaded = MutableStateFlow(false)
    val loaded: StateFlow<Boolean> = _loaded.asStateFlow()

    private val _hasMore = MutableStateFlow(false)
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()

    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    fun toastShown() { _toast.value = null }

    /**
     * page counts pages already received, so the next request is for page + 1 (the first request
     * is page 1).
     */
    private var page = 0
    /**
     * Set for the whole loadMore request, so overlapping calls return without fetching.
     */
    private var loading = false

    /** A failure keeps the last count. */
    fun loadUnreadCount() {
        viewModelScope.launch {
            try {
                // Any exception is swallowed here, leaving _unreadCount unchanged.
                val resp = repo.noticeUnreadCount()
                if (resp.isSuccess && resp.data != null) _unreadCount.value = resp.data.count
            } catch (_: Exception) {}
        }
    }

    fun refresh() {
        // Clears the list before fetching so the new first page is not appended to stale rows.
        page = 0
        _list.value = emptyList()
        loadMore()
    }

    /** Appends the next page; the server's total tells whether another one remains. */
    fun loadMore() {
        if (loading) return
        loading = true
        viewModelScope.launch {
            call("加载失败", { repo.noticeList(page + 1, PAGE_SIZE) }) { data ->
                page++
                _list.value += data.list
                // An empty page or reaching total stops paging. With total 45, the sizes go 20,
                // 40, 45, and hasMore turns false at 45.
                _hasMore.value = data.list.isNotEmpty() && _list.value.size < data.total
            }
            // call catches every exception, so these lines run after success and failure alike.
            loading = false
            _loaded.value = true
        }
    }

    fun markRead(notice: SystemNotice) {
        if (notice.isRead == 1) return
        viewModelScope.launch {
            call("操作失败", { repo.noticeRead(notice.id) }) {
                _list.value = _list.value.map { if (it.id == notice.id) it.copy(isRead = 1) else it }
                // Never below zero, even if the count was never loaded.
                _unreadCount.value = (_unreadCount.value - 1).coerceAtLeast(0)
            }
        }
    }

    fun markAllRead() {
        viewModelScope.launch {
            call("操作失败", { repo.noticeReadAll() }) {
                _list.value = _list.value.map { it.copy(isRead = 1) }
                _unreadCount.value = 0
            }
        }
    }

    private suspend fun <T> call(fallback: String, request: suspend () -> ApiResponse<T>, onSuccess: (T) -> Unit) {
        try {
            val resp = request()
            // The server's message wins. A blank message falls back to the caller's text.
            if (resp.isSuccess && resp.data != null) onSuccess(resp.data) else _toast.value = resp.message.ifBlank { fallback }
        } catch (_: IOException) {
            _toast.value = "网络连接失败，请检查网络设置"
        } catch (e: Exception) {
            _toast.value = "网络错误：${e.message}"
        }
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
