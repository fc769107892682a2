/*
 * Holds the state of a group's vote screens and turns each user action into one repository call
 * run in viewModelScope. Each call follows the same path: optional input checks, a call to
 * AppRepository, then on success the StateFlows the UI collects are patched, and on failure a
 * message is posted through toast. list and detail are updated separately: pin, cast, close and
 * the silent reload update both, while create and delete change only list. refresh must run before
 * loadMore, because it sets the group id and resets the page counter that loadMore advances.
 */
package com.soldadex.app.ui.vote

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.model.GroupVote
import com.soldadex.app.data.repository.AppRepository
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 群投票 ViewModel：列表、详情、发起、投票、置顶、关闭与删除
 */
class VoteViewModel(application: Application) : AndroidViewModel(application) {

    private val repo = AppRepository

    // ── 投票列表 ─────────────────────────────────────────
    private val _list = MutableStateFlow<List<GroupVote>>(emptyList())
    /**
     * refresh replaces this list, loadMore appends to it, createVote prepends to it and deleteVote
     * removes from it.
     */
    val list: StateFlow<List<GroupVote>> = _list.asStateFlow()

    /**
     * createVote also sets this flag, so loadMore does nothing while a vote is being created.
     */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    /**
     * Starts true and is set back to true by refresh; after that, each loaded page sets it from
     * the server's hasMore.
     */
    private val _hasMore = MutableStateFlow(true)
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()

    private val _toast = MutableStateFlow<String?>(null)
    /**
     * A StateFlow does not emit a value equal to its current one, so the screen must call
     * toastShown before the same message can appear twice in a row.
     */
    val toast: StateFlow<String?> = _toast.asStateFlow()
    fun toastShown() { _toast.value = null }
    /** Shows a message the screen itself decides on, such as the multi-choice limit. */
    fun toast(message: String) { _toast.value = message }

    // ── 当前投票详情 ─────────────────────────────────────
    private val _detail = MutableStateFlow<GroupVote?>(null)
    val detail: StateFlow<GroupVote?> = _detail.asStateFlow()

    // ── 发起投票成功 ─────────────────────────────────────
    private val _created = MutableStateFlow(false)
    /**
     * Acts as a one-shot signal: it stays true until createdHandled resets it, and voted works the
     * same way with votedHandled.
     */
    val created: StateFlow<Boolean> = _created.asStateFlow()
    fun createdHandled() { _created.value = false }

    // ── 投票成功 ─────────────────────────────────────────
    private val _voted = MutableStateFlow(false)
    val voted: StateFlow<Boolean> = _voted.asStateFlow()
    fun votedHandled() { _voted.value = false }

    // ── 当前群 ID 与分页 ────────────────────────────────
    private var currentGroupId: Long = 0L
    /**
     * Holds the last page that loaded successfully, not the last page that was requested.
     */
    private var page = 1
    /** Bumped by each refresh: a page asked for before the latest refresh is dropped when it lands. */
    private var refreshCount = 0

    // ── 成员角色 ────────────────────────────────────────
    private val _myRole = MutableStateFlow(0)
    /**
     * 0 is both the starting value and the result when the current user is not among the returned
     * members.
     */
    val myRole: StateFlow<Int> = _myRole.asStateFlow()

    // ══════════════════════════════════════════════════════
    // 投票列表
    // ══════════════════════════════════════════════════════

    /** 刷新投票列表 */
    fun refresh(groupId: Long) {
        currentGroupId = groupId
        page = 1
        // Bumping this counter makes any loadMore still in flight discard its result. For example,
        // a loadMore started at count 3 sees 4 when it returns and drops its page.
        refreshCount++
        _hasMore.value = true
        _refreshing.value = true
        loadFirstPage(groupId)
    }

    private fun loadFirstPage(groupId: Long) {
        viewModelScope.launch {
            try {
                // Always asks for page 1 and replaces the whole list, whatever page was loaded
                // before.
                val result = repo.voteList(groupId, 1)
                if (result.isSuccess && result.data != null) {
                    _list.value = result.data.list
                    _hasMore.value = result.data.hasMore
                } else {
                    _toast.value = result.message.ifBlank { "加载失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            } finally {
                // Runs on success, on an error result and on an exception, so the refresh
                // indicator always stops.
                _refreshing.value = false
            }
        }
    }

    /** 加载更多 */
    fun loadMore() {
        // Skips the call while a page or a create is loading, when the server reported no more
        // pages, or before any group has been set.
        if (_loading.value || !_hasMore.value || currentGroupId <= 0L) return
        _loading.value = true
        val nextPage = page + 1
        val refreshAt = refreshCount
        viewModelScope.launch {
            try {
                val result = repo.voteList(currentGroupId, nextPage)
                // A refresh since then has reset the page and replaces the list.
                if (refreshAt != refreshCount) return@launch
                if (result.isSuccess && result.data != null) {
                    _list.value = _list.value + result.data.list
                    _hasMore.value = result.data.hasMore
                    page = nextPage
                } else {
                    _toast.value = result.message.ifBlank { "加载失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }

    // ══════════════════════════════════════════════════════
    // 投票详情
    // ══════════════════════════════════════════════════════

    /** 获取投票详情 */
    fun loadDetail(groupId: Long, voteId: Long) {
        // The previous detail stays visible until the new one arrives. On failure it is not
        // cleared.
        currentGroupId = groupId
        viewModelScope.launch {
            try {
                val result = repo.voteDetail(groupId, voteId)
                if (result.isSuccess && result.data != null) {
                    _detail.value = result.data
                } else {
                    // IOException must be caught before Exception everywhere in this class,
                    // because the broader catch would also take network errors.
                    _toast.value = result.message.ifBlank { "投票不存在" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            }
        }
    }

    // ══════════════════════════════════════════════════════
    // 成员角色
    // ══════════════════════════════════════════════════════

    /** 查询当前用户在群内的角色，失败时静默 */
    fun loadMyRole(groupId: Long) {
        viewModelScope.launch {
            try {
                val result = repo.groupMembers(groupId)
                if (result.isSuccess && result.data != null) {
                    // Matches members against SessionManager.userId. Any error is swallowed, and
                    // the role keeps its previous value.
                    _myRole.value = result.data.members.find { it.userId == SessionManager.userId }?.role ?: 0
                }
            } catch (_: Exception) {
            }
        }
    }

    // ══════════════════════════════════════════════════════
    // 置顶 / 取消置顶
    // ══════════════════════════════════════════════════════

    /** 置顶/取消置顶 */
    fun pinVote(groupId: Long, voteId: Long, isPinned: Boolean) {
        viewModelScope.launch {
            try {
                val result = repo.votePin(groupId, voteId, isPinned)
                if (result.isSuccess) {
                    _toast.value = if (isPinned) "已置顶" else "已取消置顶"
                    // 更新本地详情与列表中对应项的置顶状态
                    _detail.value?.let { d ->
                        if (d.voteId == voteId) _detail.value = d.copy(isPinned = isPinned)
                    }
                    _list.value = _list.value.map { v ->
                        if (v.voteId == voteId) v.copy(isPinned = isPinned) else v
                    }
                } else {
                    _toast.value = result.message.ifBlank { "操作失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "操作失败：${e.message}"
            }
        }
    }

    // ══════════════════════════════════════════════════════
    // 投票 / 接龙
    // ══════════════════════════════════════════════════════

    /** 参与投票/接龙 */
    fun castVote(groupId: Long, voteId: Long, optionIds: List<Long>) {
        // Rejects an empty selection locally, without calling the server.
        if (optionIds.isEmpty()) {
            _toast.value = "请选择投票选项"
            return
        }
        viewModelScope.launch {
            try {
                // Sends the option ids as a JSON array, so ids 3 and 5 become the text [3,5].
                val optionsJson = Gson().toJson(optionIds)
                val result = repo.voteCast(groupId, voteId, optionsJson)
                if (result.isSuccess && result.data != null) {
                    val d = result.data
                    _toast.value = "投票成功"
                    _voted.value = true
                    // 更新本地列表和详情中的 options vote 数与 voted 状态
                    _detail.value?.let { shown ->
                        if (shown.voteId == voteId) {
                            // Keeps the local title and other fields and takes only the vote
                            // counts and options from the server's result.
                            _detail.value = shown.copy(
                                hasVoted = true,
                                totalVoters = d.totalVoters,
                                options = d.options
                            )
                        }
                    }
                    _list.value = _list.value.map { v ->
                        if (v.voteId == voteId) v.copy(
                            hasVoted = true,
                            totalVoters = d.totalVoters,
                            options = d.options
                        ) else v
                    }
                } else {
                    _toast.value = result.message.ifBlank { "投票失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "投票失败：${e.message}"
            }
        }
    }

    // ══════════════════════════════════════════════════════
    // 创建 / 关闭 / 删除
    // ══════════════════════════════════════════════════════

    /** 发起投票/接龙 */
    fun createVote(
        groupId: Long,
        title: String,
        description: String,
        voteType: Int,
        maxChoices: Int,
        deadline: String,
        options: List<String>,
        isPinned: Boolean = false
    ) {
        // The checks run in this order, and each stops at its first failure with its own message.
        // The option texts are checked for blanks but are not trimmed.
        if (title.isBlank()) {
            _toast.value = "请填写投票标题"
            return
        }
        if (options.size < 2) {
            _toast.value = "至少需要两个选项"
            return
        }
        if (options.any { it.isBlank() }) {
            _toast.value = "选项内容不能为空"
            return
        }

        // 2 秒内重复发起直接忽略
        val now = System.currentTimeMillis()
        // A call at 11500 ms after one at 10000 ms is ignored silently, because 1500 < 2000. A
        // call at 12000 ms goes through. The time is recorded before the request, so a failed
        // create also blocks retries for 2 s.
        if (now - lastCreateTime < 2000) return
        lastCreateTime = now

        _loading.value = true
        val optionsJson = Gson().toJson(options)

        viewModelScope.launch {
            try {
                val result = repo.voteCreate(
                    groupId,
                    title.trim(),
                    description.trim(),
                    voteType,
                    maxChoices,
                    deadline,
                    optionsJson,
                    isPinned
                )
                when {
                    result.isSuccess && result.data != null -> {
                        _toast.value = "发起成功"
                        // The new vote goes first in the list without a reload, whatever page has
                        // been loaded.
                        _list.value = listOf(result.data) + _list.value
                        _created.value = true
                    }
                    else -> _toast.value = result.message.ifBlank { "发起失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "发起失败：${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * Holds the time of the last create that passed the throttle. It starts at 0, so the first
     * create is never throttled.
     */
    private var lastCreateTime = 0L

    /** 关闭投票 */
    fun closeVote(groupId: Long, voteId: Long) {
        viewModelScope.launch {
            try {
                val result = repo.voteClose(groupId, voteId)
                if (result.isSuccess && result.data != null) {
                    _toast.value = "已关闭投票"
                    // Sets the detail to the returned vote whatever detail was shown before, and
                    // swaps the matching list entry for the same object.
                    _detail.value = result.data
                    _list.value = _list.value.map { v ->
                        if (v.voteId == voteId) result.data else v
                    }
                } else {
                    _toast.value = result.message.ifBlank { "关闭失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "关闭失败：${e.message}"
            }
        }
    }

    /** 删除投票 */
    fun deleteVote(groupId: Long, voteId: Long, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            try {
                val result = repo.voteDelete(groupId, voteId)
                if (result.isSuccess) {
                    _toast.value = "已删除"
                    // Only the list is filtered. detail keeps the deleted vote until the screen
                    // leaves, which onSuccess lets it do.
                    _list.value = _list.value.filter { it.voteId != voteId }
                    onSuccess()
                } else {
                    _toast.value = result.message.ifBlank { "删除失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "删除失败：${e.message}"
            }
        }
    }

    private fun reloadDetailSilently() {
        // Does nothing when no detail is loaded. Otherwise it refetches that vote with the group
        // id from the last refresh or loadDetail.
        val current = _detail.value ?: return
        viewModelScope.launch {
            try {
                val result = repo.voteDetail(currentGroupId, current.voteId)
                if (result.isSuccess && result.data != null) {
                    // Replaces both the detail and the matching list entry with the fresh copy.
                    // Errors leave both as they were and show no message.
                    _detail.value = result.data
                    _list.value = _list.value.map { v ->
                        if (v.voteId == current.voteId) result.data else v
                    }
                }
            } catch (_: Exception) {
                // 静默刷新失败不提示
            }
        }
    }
}
