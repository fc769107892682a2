/*
 * Backs the tag screens with hot tags, keyword search, tag detail and a paged list of moments for
 * one tag. Each public loader launches a coroutine in viewModelScope, calls AppRepository and, on
 * success, writes into a private MutableStateFlow that the UI reads through its read-only twin. A
 * failed or thrown request instead sends a message through the toast flow. Moment paging keeps a
 * cursor in beforeId together with hasMore, so a refresh has to succeed before loadMoreMoments
 * fetches anything.
 */
package com.soldadex.app.ui.tag

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldadex.app.data.model.MomentItem
import com.soldadex.app.data.model.MomentTag
import com.soldadex.app.data.repository.AppRepository
import java.io.IOException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TagViewModel : ViewModel() {

    private val repo = AppRepository

    private val _hotList = MutableStateFlow<List<MomentTag>>(emptyList())
    val hotList: StateFlow<List<MomentTag>> = _hotList.asStateFlow()

    private val _searchList = MutableStateFlow<List<MomentTag>>(emptyList())
    val searchList: StateFlow<List<MomentTag>> = _searchList.asStateFlow()

    private val _searchKeyword = MutableStateFlow("")
    val searchKeyword: StateFlow<String> = _searchKeyword.asStateFlow()

    private val _detail = MutableStateFlow<MomentTag?>(null)
    val detail: StateFlow<MomentTag?> = _detail.asStateFlow()

    private val _moments = MutableStateFlow<List<MomentItem>>(emptyList())
    val moments: StateFlow<List<MomentItem>> = _moments.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    private val _hasMore = MutableStateFlow(true)
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()

    /**
     * Has no replay or buffer, so a message emitted while nothing is collecting is dropped rather
     * than kept for a later collector.
     */
    private val _toast = MutableSharedFlow<String>()
    val toast: SharedFlow<String> = _toast.asSharedFlow()

    private var currentTagId = 0L
    /**
     * Paging cursor for loadMoments; 0 means no page has been loaded yet, and each successful page
     * replaces it with the server's nextBeforeId.
     */
    private var beforeId = 0L

    fun loadHot() {
        // Set before the launch so the UI sees the spinner at once, not only once the coroutine
        // starts.
        _refreshing.value = true
        viewModelScope.launch {
            try {
                val res = repo.tagHot(1)
                if (res.isSuccess && res.data != null) {
                    _hotList.value = res.data.list
                } else {
                    _toast.emit(res.message.ifBlank { "加载失败" })
                }
            } catch (e: IOException) {
                _toast.emit("网络连接失败，请检查网络设置")
            } catch (e: Exception) {
                _toast.emit("加载失败：${e.message}")
            } finally {
                _refreshing.value = false
            }
        }
    }

    fun search(keyword: String) {
        val trimmed = keyword.trim()
        _searchKeyword.value = trimmed
        // A blank query such as "   " trims to "", clears old results and sends no request.
        if (trimmed.isEmpty()) {
            _searchList.value = emptyList()
            return
        }
        _loading.value = true
        viewModelScope.launch {
            try {
                val res = repo.tagSearch(trimmed, 1)
                if (res.isSuccess && res.data != null) {
                    _searchList.value = res.data.list
                } else {
                    // A rejected search clears stale results, while a thrown exception leaves the
                    // previous list in place.
                    _searchList.value = emptyList()
                    _toast.emit(res.message.ifBlank { "搜索失败" })
                }
            } catch (e: IOException) {
                _toast.emit("网络连接失败，请检查网络设置")
            } catch (e: Exception) {
                _toast.emit("搜索失败：${e.message}")
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * Sets no loading flag, and on failure the previously shown detail stays unchanged.
     */
    fun loadDetail(tagId: Long) {
        currentTagId = tagId
        viewModelScope.launch {
            try {
                val res = repo.tagDetail(tagId)
                if (res.isSuccess && res.data != null) {
                    _detail.value = res.data
                } else {
                    _toast.emit(res.message.ifBlank { "话题不存在" })
                }
            } catch (e: IOException) {
                _toast.emit("网络连接失败，请检查网络设置")
            } catch (e: Exception) {
                _toast.emit("加载失败：${e.message}")
            }
        }
    }

    fun loadMoments(tagId: Long, refresh: Boolean) {
        if (refresh) {
            currentTagId = tagId
            beforeId = 0L
            _hasMore.value = true
            _refreshing.value = true
        } else {
            // Skips load-more while one is already running or the last page said there is no more;
            // refresh skips this check.
            if (_loading.value || !_hasMore.value) return
            // Until a successful page sets beforeId, for example before the first refresh,
            // load-more does nothing.
            if (beforeId <= 0L) return
            _loading.value = true
        }
        // A refresh always asks from the start (cursor 0), and load-more continues from the stored
        // cursor.
        val cursor = if (refresh) 0L else beforeId
        viewModelScope.launch {
            try {
                val res = repo.tagMoments(tagId, cursor, 20)
                if (res.isSuccess && res.data != null) {
                    if (refresh) {
                        _moments.value = res.data.list
                    } else {
                        // Builds a new list so the StateFlow sees a changed value and emits it.
                        _moments.value = _moments.value + res.data.list
                    }
                    _hasMore.value = res.data.hasMore
                    // If the server returns 0 here, the guard above blocks any further load-more
                    // until the next refresh.
                    beforeId = res.data.nextBeforeId
                } else {
                    _toast.emit(res.message.ifBlank { "加载失败" })
                }
            } catch (e: IOException) {
                _toast.emit("网络连接失败，请检查网络设置")
            } catch (e: Exception) {
                _toast.emit("加载失败：${e.message}")
            } finally {
                // Clears only the flag this call set, refreshing for a refresh and loading for a
                // load-more.
                if (refresh) _refreshing.value = false else _loading.value = false
            }
        }
    }

    fun refreshMoments(tagId: Long) = loadMoments(tagId, refresh = true)
    fun loadMoreMoments(tagId: Long) = loadMoments(tagId, refresh = false)
}
