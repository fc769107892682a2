/*
 * Keeps the state of the event screens as StateFlows: a nearby list, a "my events" list, one
 * event's detail, paging flags and one-shot signals, all filled from AppRepository calls run in
 * viewModelScope. The refresh methods load page 1 and reset paging. loadMore then appends later
 * pages, gated by the loading, refreshing and hasMore flags, and drops stale pages by comparing a
 * shared refresh counter. toggleLike changes every in-memory copy of an event at once and reverses
 * the change if the server call fails. The screen must clear the toast, published and liked
 * signals through the matching consume methods.
 */
package com.soldadex.app.ui.event

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.soldadex.app.data.model.NearbyEvent
import com.soldadex.app.data.repository.AppRepository
import com.soldadex.app.util.LocationData
import com.soldadex.app.util.LocationHelper
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

// [EventViewModel] 同城事件功能的 ViewModel
/**
 * 事件状态管理
 *
 * 负责：
 * 1. 附近/同城事件列表加载（下拉刷新/上拉加载更多）
 * 2. 我的事件列表管理
 * 3. 事件点赞（乐观更新 + 回滚）
 * 4. 事件发布（支持图片上传，防重复提交）
 * 5. 事件删除
 */
class EventViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every network call goes through this repository object. Each returns a result with
     * isSuccess, data and message, which every method below checks in the same way.
     */
    private val repo = AppRepository
    private val locationHelper = LocationHelper(application)

    // ==================== 列表状态 ====================

    private val _list = MutableStateFlow<List<NearbyEvent>>(emptyList())
    /** 当前展示的事件列表（附近/同城模式） */
    val list: StateFlow<List<NearbyEvent>> = _list.asStateFlow()

    /**
     * "My events" page with their own myPage and myHasMore, so switching tabs leaves the nearby
     * paging position alone.
     */
    private val _myEvents = MutableStateFlow<List<NearbyEvent>>(emptyList())
    /** "我的事件"列表 */
    val myEvents: StateFlow<List<NearbyEvent>> = _myEvents.asStateFlow()

    // ==================== 加载状态 ====================

    private val _loading = MutableStateFlow(false)
    /** 通用加载状态 */
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * refreshNearby and refreshMy share this flag, and loadMore returns at once for either tab
     * while it is true.
     */
    private val _refreshing = MutableStateFlow(false)
    /** 下拉刷新状态 */
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    /**
     * Starts true so loadMore is not refused before the first refresh has decided.
     */
    private val _hasMore = MutableStateFlow(true)
    /** 是否还有更多数据（附近） */
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()

    private val _myHasMore = MutableStateFlow(true)
    /** 是否还有更多数据（我的） */
    val myHasMore: StateFlow<Boolean> = _myHasMore.asStateFlow()

    // ==================== 消息状态（消费式） ====================

    private val _toast = MutableStateFlow<String?>(null)
    /** Toast 提示消息 */
    val toast: StateFlow<String?> = _toast.asStateFlow()

    /**
     * A third copy of an event besides the two lists; toggleLike keeps its likedByMe and likeCount
     * in step with them.
     */
    private val _detail = MutableStateFlow<NearbyEvent?>(null)
    /** 当前查看的事件详情 */
    val detail: StateFlow<NearbyEvent?> = _detail.asStateFlow()

    /**
     * Stays true until publishedHandled is called, so a collector that resubscribes sees it again.
     */
    private val _published = MutableStateFlow(false)
    /** 发布成功标记（消费式，发布页返回后消费） */
    val published: StateFlow<Boolean> = _published.asStateFlow()

    private val _liked = MutableStateFlow(false)
    /** 点赞刷新标记（消费式） */
    val liked: StateFlow<Boolean> = _liked.asStateFlow()

    // ==================== 分页控制 ====================

    private var mode = "nearby"
    /**
     * Holds the next page to request, not the last page loaded; a refresh moves it to 2 only when
     * the server reports more.
     */
    private var nearbyPage = 1
    private var myPage = 1
    /**
     * Remembers the place of the latest refreshNearby, which loadMoreNearby reuses so that every
     * later page matches page 1.
     */
    private var lastLat = 0.0
    private var lastLng = 0.0
    private var lastRadius = 3000
    /** Bumped by each refresh: a page asked for before the latest refresh is dropped when it lands. */
    private var refreshCount = 0

    // 重复提交防护
    private var lastPublishTime = 0L

    /** 消费 Toast 消息 */
    fun toastShown() { _toast.value = null }
    /** 消费发布成功标记 */
    fun publishedHandled() { _published.value = false }
    /** 消费点赞标记 */
    fun likedHandled() { _liked.value = false }

    // ================================================================
    // [加载] 附近/同城事件列表 — 下拉刷新（第一页）
    // ================================================================

    fun refreshNearby(lat: Double, lng: Double, radius: Int = 3000) {
        // Recording the mode lets a bare loadMore() page whichever list was refreshed last.
        mode = "nearby"
        lastLat = lat
        lastLng = lng
        lastRadius = radius
        nearbyPage = 1
        // refreshMy bumps the same counter, so it also discards a nearby page that is still in
        // flight.
        refreshCount++
        // Each refresh resets hasMore to true before the first page decides.
        _hasMore.value = true
        // Refresh uses its own flag rather than loading, so it is not blocked by an in-flight
        // loadMore. While it runs, loadMore waits: the page was reset to 1 and the old list is
        // about to be replaced, so a page appended now would repeat events.
        _refreshing.value = true

        viewModelScope.launch {
            try {
                val result = repo.eventNearby(lat, lng, radius, 1)
                if (result.isSuccess && result.data != null) {
                    _list.value = result.data.list
                    _hasMore.value = result.data.hasMore
                    // If page 1 reports no more data, nearbyPage stays at 1. That does no harm,
                    // because loadMore refuses to run while hasMore is false.
                    if (result.data.hasMore) nearbyPage = 2
                } else {
                    // A blank server message falls back to the fixed text.
                    _toast.value = result.message.ifBlank { "加载失败" }
                }
            } catch (_: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            } finally {
                // Clearing the flag in finally covers success, server failure and exceptions
                // alike; otherwise loadMore would stay locked out for good.
                _refreshing.value = false
            }
        }
    }

    // ================================================================
    // [加载] 上拉加载下一页（自动判断附近/我的模式）
    // ================================================================

    fun loadMore(tab: String = mode) {
        // The tab picks which flag to check: "my" reads myHasMore and any other value reads
        // hasMore. For example, loadMore("my") with myHasMore false returns at once even if
        // hasMore is true.
        if (_loading.value || _refreshing.value || !(if (tab == "my") _myHasMore else _hasMore).value) return
        // The flag is set here, before the branch, and cleared in the finally of whichever
        // loadMore function runs, so at most one page load runs at a time across both tabs.
        _loading.value = true

        // Only "my" routes to my events. Every other tab value pages the nearby list.
        when (tab) {
            "my" -> loadMoreMy()
            else -> loadMoreNearby()
        }
    }

    private fun loadMoreNearby() {
        // Page, place and counter are copied before the launch, so the request uses the state at
        // call time and the counter can be compared once the request returns.
        val nextPage = nearbyPage
        val lat = lastLat
        val lng = lastLng
        val radius = lastRadius
        val refreshAt = refreshCount

        viewModelScope.launch {
            try {
                val result = repo.eventNearby(lat, lng, radius, nextPage)
                // A refresh since then (a new place, or the tab shown again) replaces the list.
                if (refreshAt != refreshCount) return@launch
                if (result.isSuccess && result.data != null) {
                    // The new items are appended to the current list. For example, with nextPage 2
                    // and hasMore true, nearbyPage becomes 3.
                    _list.value = _list.value + result.data.list
                    _hasMore.value = result.data.hasMore
                    if (result.data.hasMore) nearbyPage = nextPage + 1
                } else {
                    _toast.value = result.message.ifBlank { "加载失败" }
                }
            } catch (_: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            } finally {
                // Cleared even when the page is dropped as stale, because return@launch still runs
                // the finally block.
                _loading.value = false
            }
        }
    }

    // ================================================================
    // [加载] 我的事件列表
    // ================================================================

    fun refreshMy() {
        // Same reset-and-load steps as refreshNearby, but for the "my events" list through
        // eventMy.
        mode = "my"
        myPage = 1
        refreshCount++
        _myHasMore.value = true
        _refreshing.value = true

        viewModelScope.launch {
            try {
                val result = repo.eventMy(1)
                if (result.isSuccess && result.data != null) {
                    _myEvents.value = result.data.list
                    _myHasMore.value = result.data.hasMore
                    // As for nearby, myPage stays 1 when there are no more pages, and loadMore is
                    // blocked by myHasMore.
                    if (result.data.hasMore) myPage = 2
                } else {
                    _toast.value = result.message.ifBlank { "加载失败" }
                }
            } catch (_: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            } finally {
                _refreshing.value = false
            }
        }
    }

    /**
     * Mirrors loadMoreNearby with myPage and myEvents; there is no place to snapshot.
     */
    private fun loadMoreMy() {
        val nextPage = myPage
        val refreshAt = refreshCount
        viewModelScope.launch {
            try {
                val result = repo.eventMy(nextPage)
                // A refresh of either tab since the request was sent makes this page stale, and it
                // is dropped.
                if (refreshAt != refreshCount) return@launch
                if (result.isSuccess && result.data != null) {
                    _myEvents.value = _myEvents.value + result.data.list
                    _myHasMore.value = result.data.hasMore
                    if (result.data.hasMore) myPage = nextPage + 1
                } else {
                    _toast.value = result.message.ifBlank { "加载失败" }
                }
            } catch (_: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }

    // ================================================================
    // [加载] 事件详情
    // ================================================================

    fun loadDetail(eventId: Long) {
        // Sets no loading flag. On failure, detail keeps whatever event it held before.
        viewModelScope.launch {
            try {
                val result = repo.eventDetail(eventId)
                if (result.isSuccess && result.data != null) {
                    _detail.value = result.data
                } else {
                    _toast.value = result.message.ifBlank { "事件不存在" }
                }
            } catch (_: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            }
        }
    }

    // ================================================================
    // [操作] 点赞（乐观更新 + 回滚）
    // ================================================================

    fun toggleLike(eventId: Long) {
        // The current liked state is looked up first in the nearby list, then in my events, then
        // in the detail. If none yields an event, originalLiked is false and the tap is treated as
        // a like.
        val currentEvent = _list.value.find { it.eventId == eventId }
            ?: _myEvents.value.find { it.eventId == eventId }
            ?: _detail.value
        val originalLiked = currentEvent?.likedByMe ?: false

        // ---- 乐观 UI 更新 ----
        _list.value = _list.value.map {
            // Flips likedByMe and moves likeCount by one, never below 0. For example, liked with 5
            // likes becomes not liked with 4; unliked with 0 likes becomes liked with 1.
            if (it.eventId == eventId) it.copy(
                likedByMe = !originalLiked,
                likeCount = (it.likeCount + if (originalLiked) -1 else 1).coerceAtLeast(0)
            ) else it
        }
        _myEvents.value = _myEvents.value.map {
            if (it.eventId == eventId) it.copy(
                likedByMe = !originalLiked,
                likeCount = (it.likeCount + if (originalLiked) -1 else 1).coerceAtLeast(0)
            ) else it
        }
        _detail.value?.let { d ->
            if (d.eventId == eventId) _detail.value = d.copy(
                likedByMe = !originalLiked,
                likeCount = (d.likeCount + if (originalLiked) -1 else 1).coerceAtLeast(0)
            )
        }

        // On success only the liked signal is raised and the optimistic values stay. Every failure
        // path, whether a server error or an exception, calls rollbackLike before showing the
        // toast.
        viewModelScope.launch {
            try {
                val result = repo.eventLike(eventId)
                if (result.isSuccess) {
                    _liked.value = true
                } else {
                    // ---- 回滚 ----
                    rollbackLike(eventId, originalLiked)
                    _toast.value = result.message.ifBlank { "操作失败" }
                }
            } catch (_: IOException) {
                rollbackLike(eventId, originalLiked)
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                rollbackLike(eventId, originalLiked)
                _toast.value = "操作失败：${e.message}"
            }
        }
    }

    /**
     * Puts back originalLiked and moves the count the opposite way. For example, originalLiked
     * false with 4 likes went to 5 and returns to 4. It touches the same three places that
     * toggleLike changed.
     */
    private fun rollbackLike(eventId: Long, originalLiked: Boolean) {
        _list.value = _list.value.map {
            if (it.eventId == eventId) it.copy(
                likedByMe = originalLiked,
                likeCount = (it.likeCount + if (originalLiked) 1 else -1).coerceAtLeast(0)
            ) else it
        }
        _myEvents.value = _myEvents.value.map {
            if (it.eventId == eventId) it.copy(
                likedByMe = originalLiked,
                likeCount = (it.likeCount + if (originalLiked) 1 else -1).coerceAtLeast(0)
            ) else it
        }
        _detail.value?.let { d ->
            if (d.eventId == eventId) _detail.value = d.copy(
                likedByMe = originalLiked,
                likeCount = (d.likeCount + if (originalLiked) 1 else -1).coerceAtLeast(0)
            )
        }
    }

    // ================================================================
    // [操作] 发布事件（支持图片上传）
    // ================================================================

    /**
     * 发布事件
     * @param title 标题
     * @param content 内容
     * @param lat/lng 经纬度
     * @param eventType 事件类型
     * @param level 可见级别
     * @param imageFiles 图片文件列表
     */
    fun publishEvent(
        title: String,
        content: String,
        lat: Double,
        lng: Double,
        eventType: Int,
        level: Int,
        groupId: Long,
        imageFiles: List<File>
    ) {
        // Validation runs before the repeat guard, so rejected input does not start the 2-second
        // window.
        if (title.isBlank()) {
            _toast.value = "请填写标题"
            return
        }
        if (content.isBlank() && imageFiles.isEmpty()) {
            _toast.value = "内容或图片至少一项"
            return
        }

        // 重复提交防护（2秒内不允许重复）
        val now = System.currentTimeMillis()
        // A second tap within 2 seconds is ignored without a toast. For example, after a publish
        // at 10000 ms, a tap at 11500 ms gives 1500 < 2000 and returns.
        if (now - lastPublishTime < 2000) return
        lastPublishTime = now

        // Sharing _loading means loadMore is also refused while a publish is running.
        _loading.value = true
        viewModelScope.launch {
            try {
                // Title and content are sent trimmed, while validation checked them with isBlank,
                // so text made only of spaces never gets this far.
                val result = repo.eventPublish(
                    title.trim(),
                    content.trim(),
                    lat,
                    lng,
                    eventType,
                    level,
                    groupId,
                    imageFiles,
                )
                // Success needs non-null data as well as isSuccess; only then is the published
                // signal raised for the screen.
                if (result.isSuccess && result.data != null) {
                    _toast.value = "发布成功"
                    _published.value = true
                } else {
                    _toast.value = result.message.ifBlank { "发布失败" }
                }
            } catch (_: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "发布失败：${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }

    // ================================================================
    // [操作] 删除事件
    // ================================================================

    fun deleteEvent(eventId: Long, onSuccess: () -> Unit = {}) {
        // Items are removed from the local lists only after the server confirms the delete, and
        // detail is left unchanged. onSuccess runs after both lists are updated, inside
        // viewModelScope.
        viewModelScope.launch {
            try {
                val result = repo.eventDelete(eventId)
                if (result.isSuccess) {
                    _toast.value = "已删除"
                    _list.value = _list.value.filter { it.eventId != eventId }
                    _myEvents.value = _myEvents.value.filter { it.eventId != eventId }
                    onSuccess()
                } else {
                    _toast.value = result.message.ifBlank { "删除失败" }
                }
            } catch (_: IOException) {
                _toast.value = "网络连接失败"
            } catch (e: Exception) {
                _toast.value = "删除失败：${e.message}"
            }
        }
    }

    // ================================================================
    // [方法] 获取当前位置 & 权限检查
    // ================================================================

    suspend fun fetchCurrentLocation(): LocationData? {
        // Suspends while the helper resolves the location; callers must handle a null result.
        return locationHelper.getCurrentLocation()
    }

    /**
     * Lets the screen check permission before calling fetchCurrentLocation or refreshNearby.
     */
    fun hasLocationPermission(): Boolean = locationHelper.hasPermission()
}
