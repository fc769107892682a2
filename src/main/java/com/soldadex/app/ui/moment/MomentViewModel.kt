/*
 * Backs the moment screens: the main feed, a moment's detail and comments, follow lists and
 * counts, a user's profile, and publishing and deleting moments. Each public action starts a
 * coroutine in viewModelScope, calls AppRepository, and writes the result into a private
 * MutableStateFlow that the UI reads through its read-only StateFlow. Failures become a message in
 * the toast flow rather than an exception. The feed pages by a beforeId cursor, with refreshCount
 * dropping stale pages, while comments and follow lists page by number. The feed mode that refresh
 * selects is kept and reused by loadMore.
 */
package com.soldadex.app.ui.moment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.soldadex.app.data.model.FollowCounts
import com.soldadex.app.data.model.FollowUser
import com.soldadex.app.data.model.MomentComment
import com.soldadex.app.data.model.MomentItem
import com.soldadex.app.data.model.MomentUserInfo
import com.soldadex.app.data.repository.AppRepository
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MomentViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Refers to the AppRepository object directly, so every network call in this class goes
     * through that single instance.
     */
    private val repo = AppRepository

    /**
     * The feed: replaced by loadFirstPage, extended by loadMore, patched in place by react and
     * shortened by deleteMoment.
     */
    private val _moments = MutableStateFlow<List<MomentItem>>(emptyList())
    val moments: StateFlow<List<MomentItem>> = _moments.asStateFlow()

    /**
     * Shared by loadMore and publishMoment, so while a publish is uploading, loadMore's guard also
     * refuses to page the feed.
     */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * True from refresh until loadFirstPage's finally block, whether the first page succeeded or
     * not.
     */
    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    private val _hasMore = MutableStateFlow(true)
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()

    private val _toast = MutableStateFlow<String?>(null)
    /**
     * The toast is a one-shot message, and the UI clears it here after showing it. Because
     * StateFlow skips a value equal to the current one, the same text set twice without clearing
     * would not show twice.
     */
    fun toastShown() { _toast.value = null }
    val toast: StateFlow<String?> = _toast.asStateFlow()

    // 详情页
    private val _detail = MutableStateFlow<MomentItem?>(null)
    /**
     * Set only by loadDetail. react and publishComment patch it only when its momentId matches,
     * and deleteMoment leaves it as it is.
     */
    val detail: StateFlow<MomentItem?> = _detail.asStateFlow()

    private val _comments = MutableStateFlow<List<MomentComment>>(emptyList())
    val comments: StateFlow<List<MomentComment>> = _comments.asStateFlow()

    private val _commentsLoading = MutableStateFlow(false)
    val commentsLoading: StateFlow<Boolean> = _commentsLoading.asStateFlow()

    private val _commentsHasMore = MutableStateFlow(true)
    val commentsHasMore: StateFlow<Boolean> = _commentsHasMore.asStateFlow()

    // 关注
    private val _followCounts = MutableStateFlow<FollowCounts?>(null)
    /**
     * Stays null until the first successful loadFollowCounts, because that method ignores every
     * failure.
     */
    val followCounts: StateFlow<FollowCounts?> = _followCounts.asStateFlow()

    private val _followList = MutableStateFlow<List<FollowUser>>(emptyList())
    /**
     * One list holds either the followed users or the followers, whichever was refreshed last, and
     * both kinds page through followPage.
     */
    val followList: StateFlow<List<FollowUser>> = _followList.asStateFlow()

    private val _followListHasMore = MutableStateFlow(true)
    val followListHasMore: StateFlow<Boolean> = _followListHasMore.asStateFlow()

    private val _userInfo = MutableStateFlow<MomentUserInfo?>(null)
    val userInfo: StateFlow<MomentUserInfo?> = _userInfo.asStateFlow()

    /**
     * The feed cursor, where 0 means there is no next page to ask for. loadMore refuses to run
     * while it is 0 or below, so nothing pages before the first page has landed.
     */
    private var beforeId = 0L
    /** Bumped by each refresh: a page asked for before the latest refresh is dropped when it lands. */
    private var refreshCount = 0
    /**
     * The last comment page that loaded successfully. It moves only on success, so a failed page
     * is asked for again under the same number.
     */
    private var commentPage = 1
    private var followPage = 1

    private val _published = MutableStateFlow(false)
    /**
     * A one-shot flag that publishMoment sets after a successful upload, and that the UI clears
     * through publishedHandled.
     */
    val published: StateFlow<Boolean> = _published.asStateFlow()
    fun publishedHandled() { _published.value = false }

    /**
     * The default argument is the current mode, so refresh() reloads the same feed and
     * refresh("my") switches feeds. The old list stays visible until the first page replaces it.
     */
    fun refresh(mode: String = this.mode) {
        this.mode = mode
        beforeId = 0L
        // Example: a loadMore starts with refreshCount at 3, then the user pulls to refresh and
        // the count becomes 4. When that page lands, 3 != 4, so it is dropped instead of being
        // appended to the new list.
        refreshCount++
        _hasMore.value = true
        _refreshing.value = true
        loadFirstPage(mode)
    }

    /**
     * "my" and "following" pick those feeds, and any other value, including the initial "list",
     * picks the general list.
     */
    private var mode: String = "list"

    fun loadMore() {
        // Allows one page at a time, stops once the server says there is no more, and needs a
        // cursor from an earlier page.
        if (_loading.value || !_hasMore.value || beforeId <= 0) return
        _loading.value = true
        // The cursor and refresh count are copied before the suspending call, so a later refresh
        // cannot change what this request asked for or how it is judged.
        val bid = beforeId
        val refreshAt = refreshCount
        viewModelScope.launch {
            try {
                val response = when (mode) {
                    "my" -> repo.momentMy(bid)
                    "following" -> repo.momentFollowing(bid)
                    else -> repo.momentList(bid)
                }
                // A refresh since then (this feed or another) replaces the list and the cursor.
                if (refreshAt != refreshCount) return@launch
                if (response.isSuccess && response.data != null) {
                    // Appends the page as it comes, without removing duplicates.
                    _moments.value = _moments.value + response.data.list
                    _hasMore.value = response.data.hasMore
                    // The next request continues from the server's cursor. If the server returns 0
                    // here, later loadMore calls stop at the guard.
                    beforeId = response.data.nextBeforeId
                } else {
                    _toast.value = response.message.ifBlank { "加载失败" }
                }
            } catch (e: IOException) {
                // An IOException gets a fixed network message. This catch must stay ahead of the
                // Exception one, which would otherwise take it too.
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            } finally {
                // Also runs when a stale page returns early, so the loading flag never stays stuck
                // at true.
                _loading.value = false
            }
        }
    }

    /**
     * Keeps no loading flag of its own, and the previous detail stays shown until the new one
     * arrives.
     */
    fun loadDetail(momentId: Long) {
        viewModelScope.launch {
            try {
                val response = repo.momentDetail(momentId)
                if (response.isSuccess && response.data != null) {
                    _detail.value = response.data
                } else {
                    _toast.value = response.message.ifBlank { "时刻不存在" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            }
        }
    }

    fun react(momentId: Long, reactionType: Int) {
        viewModelScope.launch {
            try {
                // The server's reply carries the counts and the user's resulting reaction, and
                // these replace the local values instead of being adjusted locally.
                val response = repo.momentReact(momentId, reactionType)
                if (response.isSuccess && response.data != null) {
                    // 更新列表和详情
                    val result = response.data
                    // Only the item whose id matches gets the new counts, and every other item
                    // passes through unchanged.
                    _moments.value = _moments.value.map {
                        if (it.momentId == momentId) it.copy(
                            likeCount = result.likeCount,
                            dislikeCount = result.dislikeCount,
                            myReaction = result.reactionType
                        ) else it
                    }
                    _detail.value?.let { cur ->
                        if (cur.momentId == momentId) {
                            _detail.value = cur.copy(
                                likeCount = result.likeCount,
                                dislikeCount = result.dislikeCount,
                                myReaction = result.reactionType
                            )
                        }
                    }
                } else {
                    _toast.value = response.message.ifBlank { "操作失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "操作失败：${e.message}"
            }
        }
    }

    /**
     * Restarts at page 1 and replaces the list on success. If the request fails, the comments from
     * before stay shown.
     */
    fun refreshComments(momentId: Long) {
        commentPage = 1
        _commentsHasMore.value = true
        _commentsLoading.value = true
        viewModelScope.launch {
            try {
                val response = repo.momentComments(momentId, 1)
                if (response.isSuccess && response.data != null) {
                    _comments.value = response.data.list
                    _commentsHasMore.value = response.data.hasMore
                } else {
                    _toast.value = response.message.ifBlank { "加载评论失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "加载评论失败：${e.message}"
            } finally {
                _commentsLoading.value = false
            }
        }
    }

    fun loadMoreComments(momentId: Long) {
        if (_commentsLoading.value || !_commentsHasMore.value) return
        _commentsLoading.value = true
        // Example: with commentPage at 2, this asks for page 3. If the request fails, commentPage
        // stays at 2 and the next try asks for 3 again.
        val next = commentPage + 1
        viewModelScope.launch {
            try {
                val response = repo.momentComments(momentId, next)
                if (response.isSuccess && response.data != null) {
                    _comments.value = _comments.value + response.data.list
                    _commentsHasMore.value = response.data.hasMore
                    commentPage = next
                }
            } catch (e: Exception) {
                _toast.value = "加载评论失败：${e.message}"
            } finally {
                _commentsLoading.value = false
            }
        }
    }

    fun publishComment(momentId: Long, content: String, parentId: Long = 0L, replyToUid: Long = 0L) {
        // Blank text is dropped without any message, and text that is sent is trimmed first.
        if (content.isBlank()) return
        viewModelScope.launch {
            try {
                val response = repo.momentCommentPublish(momentId, content.trim(), parentId, replyToUid)
                if (response.isSuccess && response.data != null) {
                    // 更新评论列表
                    if (parentId == 0L) {
                        // A parentId of 0 marks a top-level comment, which is added at the end of
                        // the loaded list.
                        _comments.value = _comments.value + response.data
                    } else {
                        // A reply goes into its parent's replies, and the parent's replyCount
                        // rises by 1. If the parent is not among the loaded comments, nothing in
                        // the list changes.
                        _comments.value = _comments.value.map {
                            if (it.commentId == parentId) {
                                it.copy(replies = it.replies + response.data, replyCount = it.replyCount + 1)
                            } else it
                        }
                    }
                    // 更新评论数
                    _detail.value?.let { cur ->
                        if (cur.momentId == momentId) {
                            // The detail's comment count rises by 1 for replies as well as for
                            // top-level comments.
                            _detail.value = cur.copy(commentCount = cur.commentCount + 1)
                        }
                    }
                    _toast.value = "评论成功"
                } else {
                    _toast.value = response.message.ifBlank { "评论失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "评论失败：${e.message}"
            }
        }
    }

    /**
     * Any failure is ignored, so the counts keep their last value.
     */
    fun loadFollowCounts() {
        viewModelScope.launch {
            try {
                val response = repo.momentFollowCounts()
                if (response.isSuccess && response.data != null) {
                    _followCounts.value = response.data
                }
            } catch (_: Exception) {}
        }
    }

    fun refreshFollowingList() { loadFollowList(isFollowing = true, refresh = true) }

    fun refreshFollowerList() { loadFollowList(isFollowing = false, refresh = true) }

    /** The next page of the list that [refreshFollowingList] or [refreshFollowerList] opened. */
    fun loadMoreFollowList(isFollowing: Boolean) { loadFollowList(isFollowing, refresh = false) }

    /**
     * Example: a refresh loads page 1 and sets followPage to 1, so the next load-more asks for
     * page 2 and, on success, records followPage as 2.
     */
    private fun loadFollowList(isFollowing: Boolean, refresh: Boolean) {
        if (refresh) { followPage = 1; _followListHasMore.value = true }
        val page = if (refresh) 1 else followPage + 1
        viewModelScope.launch {
            try {
                val response = if (isFollowing) repo.momentFollowingList(page)
                else repo.momentFollowerList(page)
                if (response.isSuccess && response.data != null) {
                    // A refresh replaces the list, while a load-more appends to whichever list is
                    // currently held.
                    _followList.value = if (refresh) response.data.list else _followList.value + response.data.list
                    _followListHasMore.value = response.data.hasMore
                    followPage = page
                }
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            }
        }
    }

    fun followUser(userId: Long) {
        viewModelScope.launch {
            try {
                val response = repo.momentFollow(userId)
                if (response.isSuccess && response.data != null) {
                    // The toast shows the message from the server's reply data instead of fixed
                    // text.
                    _toast.value = response.data.message
                    _userInfo.value?.let { cur ->
                        if (cur.userId == userId) _userInfo.value = cur.copy(isFollowing = true)
                    }
                    // Counts are refetched from the server instead of adjusted locally, the
                    // viewer's own and those shown on this user's page.
                    loadFollowCounts()
                    // Checked again after the copy, so the profile is reloaded only if it still
                    // shows the user who was just followed.
                    if (_userInfo.value?.userId == userId) loadUserInfo(userId)
                } else {
                    _toast.value = response.message.ifBlank { "关注失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "关注失败：${e.message}"
            }
        }
    }

    /**
     * Works like followUser with isFollowing set to false. It also refetches the counts and
     * reloads the profile being viewed.
     */
    fun unfollowUser(userId: Long) {
        viewModelScope.launch {
            try {
                val response = repo.momentUnfollow(userId)
                if (response.isSuccess && response.data != null) {
                    _toast.value = response.data.message
                    _userInfo.value?.let { cur ->
                        if (cur.userId == userId) _userInfo.value = cur.copy(isFollowing = false)
                    }
                    loadFollowCounts()
                    if (_userInfo.value?.userId == userId) loadUserInfo(userId)
                } else {
                    _toast.value = response.message.ifBlank { "取消关注失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "取消关注失败：${e.message}"
            }
        }
    }

    /**
     * Replaces the profile on success. On failure, the previously shown profile stays and a toast
     * appears.
     */
    fun loadUserInfo(userId: Long) {
        viewModelScope.launch {
            try {
                val response = repo.momentUserInfo(userId)
                if (response.isSuccess && response.data != null) {
                    _userInfo.value = response.data
                } else {
                    _toast.value = response.message.ifBlank { "用户不存在" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "加载失败：${e.message}"
            }
        }
    }

    private fun loadFirstPage(mode: String) {
        viewModelScope.launch {
            try {
                // First page starts from beforeId 0; the page size keeps its default.
                val response = when (mode) {
                    "following" -> repo.momentFollowing(0)
                    "my" -> repo.momentMy(0)
                    else -> repo.momentList(0)
                }
                if (response.isSuccess && response.data != null) {
                    // The list is replaced as a whole, unlike loadMore, which appends to it.
                    _moments.value = response.data.list
                    _hasMore.value = response.data.hasMore
                    beforeId = response.data.nextBeforeId
                } else {
                    _toast.value = response.message.ifBlank { "加载失败" }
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

    fun publishMoment(content: String, imageFiles: List<File>) {
        // A moment needs text or at least one image. Text made only of whitespace counts as empty.
        if (content.isBlank() && imageFiles.isEmpty()) {
            _toast.value = "内容或图片至少一项"
            return
        }
        // 防重点击：2 秒内只能发布一次
        val now = System.currentTimeMillis()
        // Example: after a call accepted at t=10000, a call at 11500 is dropped without any
        // message (1500 < 2000), and one at 12100 goes through. The time is stored before the
        // upload starts, so a failed upload also blocks retries for 2 seconds.
        if (now - lastPublishTime < 2000) return
        lastPublishTime = now
        _loading.value = true
        viewModelScope.launch {
            try {
                val response = repo.publishMoment(content, imageFiles)
                if (response.isSuccess && response.data != null) {
                    _toast.value = "发布成功"
                    // The feed is not reloaded here, so the new moment appears only after a
                    // refresh.
                    _published.value = true
                } else {
                    _toast.value = response.message.ifBlank { "发布失败" }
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

    /**
     * Starts at 0, so the first publish always passes the 2-second check.
     */
    private var lastPublishTime = 0L

    fun deleteMoment(momentId: Long, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            try {
                val response = repo.momentDelete(momentId)
                // Only isSuccess is checked, because deleting needs no reply data.
                if (response.isSuccess) {
                    _toast.value = "已删除"
                    _moments.value = _moments.value.filterNot { it.momentId == momentId }
                    // Runs after the moment is removed from the feed, so a caller reacting to it
                    // already sees the shorter list.
                    onSuccess()
                } else {
                    _toast.value = response.message.ifBlank { "删除失败" }
                }
            } catch (e: IOException) {
                _toast.value = "网络连接失败，请检查网络设置"
            } catch (e: Exception) {
                _toast.value = "删除失败：${e.message}"
            }
        }
    }
}
