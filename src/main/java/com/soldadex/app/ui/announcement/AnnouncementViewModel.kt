/*
 * Holds the state of a group's announcement screens as StateFlows and fills it from AppRepository
 * in viewModelScope coroutines. refresh resets paging and starts the pinned load and the
 * first-page load side by side, and loadMore then appends later pages. The regular list never
 * holds pinned items, which live only in pinnedList. Results reach the UI through one-shot values
 * (toast, saved, deleted), which the UI clears after acting on them. Create and update share a
 * two-second submit throttle and the loading flag that loadMore also checks.
 */
package com.soldadex.app.ui.announcement

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.soldadex.app.data.model.GroupAnnouncement
import com.soldadex.app.data.repository.AppRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.IOException

class AnnouncementViewModel(application: Application) : AndroidViewModel(application) {

    private val repo = AppRepository

    private val _list = MutableStateFlow<List<GroupAnnouncement>>(emptyList())
    val list: StateFlow<List<GroupAnnouncement>> = _list.asStateFlow()

    private val _pinnedList = MutableStateFlow<List<GroupAnnouncement>>(emptyList())
    val pinnedList: StateFlow<List<GroupAnnouncement>> = _pinnedList.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    /**
     * Starts true, but loadMore still does nothing before refresh, because currentGroupId stays 0
     * until refresh sets it.
     */
    private val _hasMore = MutableStateFlow(true)
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()

    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    private val _detail = MutableStateFlow<GroupAnnouncement?>(null)
    val detail: StateFlow<GroupAnnouncement?> = _detail.asStateFlow()

    /** 保存/发布成功标记 */
    private val _saved = MutableStateFlow(false)
    val saved: StateFlow<Boolean> = _saved.asStateFlow()

    /** 删除成功标记 */
    private val _deleted = MutableStateFlow(false)
    val deleted: StateFlow<Boolean> = _deleted.asStateFlow()

    /**
     * Set only by refresh; loadMore uses it, so paging always follows the group last refreshed.
     */
    private var currentGroupId = 0L
    /**
     * The last page merged into _list; loadMore asks for page + 1.
     */
    private var page = 1
    /** Bumped by each refresh: a page asked for before the latest refresh is dropped when it lands. */
    private var refreshCount = 0
    /**
     * Shared by create and update, so an update within two seconds of a create is ignored too.
     */
    private var lastSubmitTime = 0L

    /**
     * Resetting to null lets the same message show again later, since a StateFlow does not emit a
     * value equal to its current one.
     */
    fun toastShown() { _toast.value = null }
    fun savedHandled() { _saved.value = false }
    fun deletedHandled() { _deleted.value = false }

    /** 重置分页并重新加载置顶与第一页 */
    fun refresh(groupId: Long) {
        currentGroupId = groupId
        page = 1
        // Makes any loadMore still in flight drop its result when it returns.
        refreshCount++
        _hasMore.value = true
        // Cleared in loadFirstPage's finally; loadPinned never touches it.
        _refreshing.value = true
        loadPinned(groupId)
        loadFirstPage(groupId)
    }

    private fun loadFirstPage(groupId: Long) {
        viewModelScope.launch {
            try {
                val resp = repo.announcementList(groupId, 1)
                if (resp.isSuccess && resp.data != null) {
                    // Pinned items are filtered out so they show only in pinnedList and not twice.
                    _list.value = resp.data.list.filterNot { it.isPinned }
                    _hasMore.value = resp.data.hasMore
                    page = 1
                } else {
                    _toast.value = resp.message.ifBlank { "加载失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            } finally {
                _refreshing.value = false
            }
        }
    }

    /** 加载下一页 */
    fun loadMore() {
        // Allows one page load at a time, none after the last page and none before the first
        // refresh; create and update also set _loading, so loadMore waits during a submit.
        if (_loading.value || !_hasMore.value || currentGroupId <= 0L) return
        _loading.value = true
        // nextPage and refreshAt are read before launching. For example, with page 2 shown,
        // nextPage is 3 and refreshAt is 1; if refresh runs meanwhile, refreshCount becomes 2, the
        // page-3 reply is dropped and page stays 1.
        val nextPage = page + 1
        val refreshAt = refreshCount
        viewModelScope.launch {
            try {
                val resp = repo.announcementList(currentGroupId, nextPage)
                // A refresh since then (of this group or another) has replaced the list.
                if (refreshAt != refreshCount) return@launch
                // The early return above still runs finally, so _loading is cleared even when the
                // page is dropped.
                if (resp.isSuccess && resp.data != null) {
                    // += builds a new list and assigns it, so collectors receive a new value.
                    _list.value += resp.data.list.filterNot { it.isPinned }
                    _hasMore.value = resp.data.hasMore
                    // page moves on only on success, so a failed page is asked for again by the
                    // next loadMore.
                    page = nextPage
                } else {
                    _toast.value = resp.message.ifBlank { "加载失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * Replaces pinnedList as a whole and leaves the loading and refreshing flags alone.
     */
    fun loadPinned(groupId: Long) {
        viewModelScope.launch {
            try {
                val resp = repo.announcementPinned(groupId)
                if (resp.isSuccess && resp.data != null) {
                    _pinnedList.value = resp.data
                } else {
                    _toast.value = resp.message.ifBlank { "加载置顶失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "加载置顶失败：${e.message}"
            }
        }
    }

    /**
     * On failure _detail keeps its previous value; only a toast is set.
     */
    fun loadDetail(groupId: Long, announcementId: Long) {
        viewModelScope.launch {
            try {
                val resp = repo.announcementDetail(groupId, announcementId)
                if (resp.isSuccess && resp.data != null) {
                    _detail.value = resp.data
                } else {
                    _toast.value = resp.message.ifBlank { "公告不存在" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            }
        }
    }

    /** 发布公告 */
    fun createAnnouncement(
        groupId: Long,
        title: String,
        content: String,
        type: Int = 1,
        pinned: Boolean = false
    ) {
        // Checked before the throttle, so a blank submit does not start the two-second window.
        if (title.isBlank() || content.isBlank()) {
            _toast.value = "标题和内容不能为空"; return
        }
        val now = System.currentTimeMillis()
        // 两次提交至少间隔 2 秒
        if (now - lastSubmitTime < 2000L) return
        // Recorded before the request starts. Taps at 1000 ms and 2500 ms differ by 1500, which is
        // under 2000, so the second tap is ignored even if the first request is still running.
        lastSubmitTime = now
        _loading.value = true
        viewModelScope.launch {
            try {
                // Trimmed text is sent; isBlank above already rejects input that is only
                // whitespace.
                val resp = repo.announcementCreate(groupId, title.trim(), content.trim(), type, pinned)
                // Success also needs non-null data, even though the data is not used here.
                if (resp.isSuccess && resp.data != null) {
                    _toast.value = "发布成功"
                    // Stays true until savedHandled resets it.
                    _saved.value = true
                } else {
                    _toast.value = resp.message.ifBlank { "发布失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "发布失败：${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }

    /** 编辑并保存公告（同时保存置顶状态） */
    fun updateAnnouncement(
        groupId: Long,
        announcementId: Long,
        title: String,
        content: String,
        type: Int = 1,
        pinned: Boolean = false
    ) {
        if (title.isBlank() || content.isBlank()) {
            _toast.value = "标题和内容不能为空"; return
        }
        val now = System.currentTimeMillis()
        // 两次提交至少间隔 2 秒
        if (now - lastSubmitTime < 2000L) return
        lastSubmitTime = now
        _loading.value = true
        viewModelScope.launch {
            try {
                val resp = repo.announcementUpdate(groupId, announcementId, title.trim(), content.trim(), type, pinned)
                if (resp.isSuccess && resp.data != null) {
                    // The copy returned by the server replaces the detail shown.
                    _detail.value = resp.data
                    _toast.value = "已保存"
                    _saved.value = true
                } else {
                    _toast.value = resp.message.ifBlank { "保存失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "保存失败：${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * Has no throttle and does not set _loading. On success, both lists are filtered locally
     * instead of being reloaded.
     */
    fun deleteAnnouncement(groupId: Long, announcementId: Long, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            try {
                val resp = repo.announcementDelete(groupId, announcementId)
                if (resp.isSuccess) {
                    _toast.value = "已删除"
                    _list.value = _list.value.filter { it.announcementId != announcementId }
                    _pinnedList.value = _pinnedList.value.filter { it.announcementId != announcementId }
                    _deleted.value = true
                    // Runs only after the toast, both lists and the deleted flag have been
                    // updated.
                    onSuccess()
                } else {
                    _toast.value = resp.message.ifBlank { "删除失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "删除失败：${e.message}"
            }
        }
    }

    fun togglePin(groupId: Long, announcementId: Long, pinned: Boolean) {
        viewModelScope.launch {
            try {
                val resp = repo.announcementPin(groupId, announcementId, pinned)
                if (resp.isSuccess) {
                    _toast.value = if (pinned) "已置顶" else "已取消置顶"
                    // Patches the detail only if it shows this same announcement.
                    _detail.value?.let { if (it.announcementId == announcementId) _detail.value = it.copy(isPinned = pinned) }
                    loadPinned(groupId)
                    // Resets paging and reloads both lists, so the announcement moves between
                    // pinnedList and the regular list.
                    refresh(groupId)
                } else {
                    _toast.value = resp.message.ifBlank { "操作失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "操作失败：${e.message}"
            }
        }
    }
}
