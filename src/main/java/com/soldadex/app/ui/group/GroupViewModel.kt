package com.soldadex.app.ui.group

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.local.UnreadManager
import com.soldadex.app.data.model.AutoMatchResult
import com.soldadex.app.data.model.CurrentGroup
import com.soldadex.app.data.model.GroupItem
import com.soldadex.app.data.model.MyGroupItem
import com.soldadex.app.data.model.Region
import com.soldadex.app.data.model.SearchResultMessage
import com.soldadex.app.data.remote.GlobalMqttHandler
import com.soldadex.app.data.remote.MqttManager
import com.soldadex.app.data.repository.AppRepository
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 信息社区 ViewModel
 *
 * 职责：
 * 1. 根据经纬度获取/检测当前所在信息社区
 * 2. 点击自动匹配，并维护加群成功和社长任命提示状态
 * 3. 根据省市区或关键词搜索群
 * 4. 搜索聊天记录
 * 5. 管理"我加入了的信息社区"列表、曾经加入过的社区和当前位置社区
 * 6. 从其他社区列表中过滤掉已加入的群
 */
class GroupViewModel(application: Application) : AndroidViewModel(application) {

    private val repo = AppRepository

    private val _currentGroup = MutableStateFlow<CurrentGroup?>(null)
    val currentGroup = _currentGroup.asStateFlow()

    private val _hasLocated = MutableStateFlow(false)
    val hasLocated = _hasLocated.asStateFlow()

    private val _autoMatchResult = MutableStateFlow<AutoMatchResult?>(null)
    val autoMatchResult = _autoMatchResult.asStateFlow()

    private val _leaderAppointNotice = MutableStateFlow<String?>(null)
    val leaderAppointNotice = _leaderAppointNotice.asStateFlow()

    private val _myGroups = MutableStateFlow<List<MyGroupItem>>(emptyList())
    val myGroups = _myGroups.asStateFlow()

    private val _historyList = MutableStateFlow<List<GroupItem>>(emptyList())
    val historyList = _historyList.asStateFlow()

    private val _searchList = MutableStateFlow<List<GroupItem>>(emptyList())
    val searchList = _searchList.asStateFlow()

    private val _otherGroups = MutableStateFlow<List<GroupItem>>(emptyList())
    val otherGroups = _otherGroups.asStateFlow()

    private val _otherLoading = MutableStateFlow(false)
    val otherLoading = _otherLoading.asStateFlow()

    private val _searchMessages = MutableStateFlow<List<SearchResultMessage>>(emptyList())
    val searchMessages = _searchMessages.asStateFlow()

    private val _regionList = MutableStateFlow<List<Region>>(emptyList())
    val regionList = _regionList.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    /** 自动匹配执行中标记，防止重复请求 */
    private val autoMatching = AtomicBoolean(false)

    private val _toast = MutableStateFlow<String?>(null)
    val toast = _toast.asStateFlow()

    fun clearLeaderAppointNotice() { _leaderAppointNotice.value = null }

    fun toastShown() { _toast.value = null }

    fun clearAutoMatch() { _autoMatchResult.value = null }

    /**
     * 重置内存中全部群相关的 StateFlow 状态
     */
    fun reset() {
        // regionList is not cleared here, so loaded regions survive a reset.
        _myGroups.value = emptyList()
        _currentGroup.value = null
        _hasLocated.value = false
        _historyList.value = emptyList()
        _searchList.value = emptyList()
        _otherGroups.value = emptyList()
        _otherLoading.value = false
        _searchMessages.value = emptyList()
        _loading.value = false
        _toast.value = null
        _autoMatchResult.value = null
        _leaderAppointNotice.value = null
        // Clearing this lets a new autoMatch start even if an earlier request is still in flight.
        autoMatching.set(false)
    }

    /**
     * 自动匹配信息社区
     * 上一次请求尚未结束时忽略新的调用
     */
    fun autoMatch(
        lat: Double,
        lng: Double,
        province: String = "",
        city: String = "",
        district: String = ""
    ) {
        // Only one auto-match runs at a time; a call made while the flag is set returns at once
        // and is not queued.
        if (!autoMatching.compareAndSet(false, true)) {
            Log.w("GroupViewModel", "autoMatch 已在执行中，忽略重复请求")
            return
        }
        launchCall {
            try {
                val response = repo.autoMatch(lat, lng,
                    province = province, city = city, district = district)
                val result = response.data
                if (response.isSuccess && result != null) {
                    _autoMatchResult.value = result
                    // isNew decides both the toast text and whether the leader notice is set.
                    _toast.value = if (result.isNew) "已为你创建信息共享社区" else "已加入附近的信息共享社区"
                    if (result.isNew) {
                        _leaderAppointNotice.value = "你成功在当前位置创建了信息共享社区，你被命为社长，请规范管理当前社区，避免因违规被解散。"
                    }
                    loadMyGroups()
                    loadCurrentGroup(lat, lng)
                } else {
                    // Falls back to a fixed text when the server message is null or blank.
                    _toast.value = if (response.message.isNullOrBlank()) "加群失败" else response.message!!
                }
            } finally {
                // Cleared in finally so that a failed or throwing request still frees the flag;
                // launchCall's handlers then show the toast.
                autoMatching.set(false)
            }
        }
    }

    /**
     * 根据经纬度获取当前所在信息社区
     */
    fun loadCurrentGroup(lat: Double = 0.0, lng: Double = 0.0) {
        // Uses viewModelScope directly, not launchCall: no global loading flag, and any failure
        // keeps the previous currentGroup without a toast.
        viewModelScope.launch {
            try {
                val response = repo.currentGroup(lat, lng)
                if (response.isSuccess) {
                    _currentGroup.value = response.data
                    // hasLocated turns true only when both coordinates are non-zero, so the
                    // default 0.0 call fetches a group without marking the user as located.
                    if (lat != 0.0 && lng != 0.0) {
                        _hasLocated.value = true
                    }
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * 加载我加入了的信息社区
     */
    fun loadMyGroups() {
        // Not wrapped by launchCall, so the global loading flag is untouched; only IOException
        // shows a toast.
        viewModelScope.launch {
            try {
                val response = repo.myGroups()
                if (response.isSuccess && response.data != null) {
                    val data = response.data!!
                    _myGroups.value = data.list
                    // 一轮替换同步所有群未读角标
                    val serverUnread = data.list.associate { it.groupId to it.unreadCount }
                    UnreadManager.syncFromServer(serverUnread)
                    // 同步群名映射到群消息处理器 + 订阅全量 MQTT 主题
                    GlobalMqttHandler.updateGroupNames(data.list)
                    GlobalMqttHandler.subscribeAllTopics()
                    // 确保 MQTT 已连接
                    MqttManager.ensureConnected(SessionManager.userId, SessionManager.mqttToken)
                    // 同时刷新"其他信息共享社区"（确保已加入+刚加入的群被移出）
                    filterOtherGroups()
                }
            } catch (e: java.io.IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (_: Exception) {
                // 其他异常静默处理
            }
        }
    }

    /**
     * 加载其他信息共享社区（仅显示未加入的群）
     *
     * 置于独立的 _otherLoading 状态，不触发全局 loading，
     * 不因网络失败弹 Toast（静默忽略，不影响核心功能）
     */
    fun loadOtherGroups() {
        // Uses its own _otherLoading flag, so this list never drives the global loading state.
        viewModelScope.launch {
            _otherLoading.value = true
            try {
                // Only the first page of up to 100 groups is fetched, and the list can shrink
                // further after joined groups are removed.
                val response = repo.groupSearch(page = 1, size = 100)
                if (response.isSuccess && response.data != null) {
                    // 先存下所有数据，再过滤
                    _otherGroups.value = response.data!!.list
                    filterOtherGroups()
                }
            } catch (_: Exception) {
                // 其他社区列表失败静默处理，不弹 Toast 打扰用户
            } finally {
                _otherLoading.value = false
            }
        }
    }

    /**
     * 从 otherGroups 列表中剔除已加入的群
     * 每次 myGroups 刷新后调用
     */
    private fun filterOtherGroups() {
        val joinedIds = _myGroups.value.map { it.groupId }.toSet()
        _otherGroups.value = _otherGroups.value.filter { it.groupId !in joinedIds }
    }

    /** 已加入时返回我的社区中的对应项 */
    fun checkAlreadyJoined(group: GroupItem): MyGroupItem? = _myGroups.value.firstOrNull { it.groupId == group.groupId }

    /**
     * 加入正式信息共享社区（用户主动点击加群）
     */
    fun joinGroup(groupId: Long, onSuccess: () -> Unit) {
        launchCall {
            val response = repo.officialJoin(groupId)
            if (response.isSuccess) {
                _toast.value = "加入成功"
                loadMyGroups()
                loadOtherGroups()
                // Runs as soon as the reloads are launched, before they finish, so the lists may
                // still hold old data.
                onSuccess()
            } else {
                _toast.value = if (response.message.isNullOrBlank()) "加入失败" else response.message!!
            }
        }
    }

    /**
     * 加载曾经加入过的信息共享社区（历史记录）
     */
    fun loadHistory() {
        launchCall {
            val response = repo.historyGroups()
            if (response.isSuccess && response.data != null) {
                _historyList.value = response.data!!.list
            }
        }
    }

    /**
     * 根据省市区区域搜索信息社区
     */
    fun search(
        province: String = "",
        city: String = "",
        district: String = "",
        keyword: String = "",
        groupType: Int = 0
    ) {
        launchCall {
            val response = repo.groupSearch(
                province = province,
                city = city,
                district = district,
                keyword = keyword,
                groupType = groupType
            )
            if (response.isSuccess && response.data != null) {
                _searchList.value = response.data!!.list
                // An empty result still replaces the previous list, so old matches are not left on
                // screen.
                if (response.data!!.list.isEmpty()) {
                    _toast.value = "没有找到相关群"
                }
            } else {
                _toast.value = if (response.message.isNullOrBlank()) "搜索失败" else response.message!!
            }
        }
    }

    /**
     * 搜索聊天记录
     */
    fun searchMessages(keyword: String, groupId: Long = 0) {
        // A blank keyword clears the results locally and makes no request, so loading never turns
        // on.
        if (keyword.isBlank()) {
            _searchMessages.value = emptyList()
            return
        }
        launchCall {
            val response = repo.searchMessages(keyword, groupId)
            if (response.isSuccess && response.data != null) {
                _searchMessages.value = response.data!!.list
                if (response.data!!.list.isEmpty()) {
                    _toast.value = "没有找到相关聊天记录"
                }
            } else {
                _toast.value = if (response.message.isNullOrBlank()) "搜索失败" else response.message!!
            }
        }
    }

    /**
     * 清空聊天记录搜索结果
     */
    fun clearSearchMessages() {
        _searchMessages.value = emptyList()
    }

    /**
     * 加载省市区区域树
     */
    fun loadRegions() {
        // Handles its own errors so each failure kind gets a region-specific toast, and it does
        // not set the global loading flag.
        viewModelScope.launch {
            try {
                val response = repo.regionTree()
                if (response.isSuccess && response.data != null) {
                    _regionList.value = response.data!!.list
                    // 数据返回空时提示用户
                    if (response.data!!.list.isEmpty()) {
                        _toast.value = "省市区数据为空"
                    }
                } else {
                    _toast.value = if (response.message.isNullOrBlank()) "省市区数据加载失败" else response.message!!
                }
            } catch (_: java.io.IOException) {
                _toast.value = "省市区数据加载失败：网络连接失败"
            } catch (e: Exception) {
                _toast.value = "省市区数据加载失败：${e.message}"
            }
        }
    }

    // ===================== 内部 =====================

    private fun launchCall(block: suspend () -> Unit) {
        viewModelScope.launch {
            // A single boolean, not a counter: when calls overlap, the first to finish turns it
            // off while others still run.
            _loading.value = true
            try {
                block()
            } catch (_: java.io.IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "网络错误：${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }
}
