package com.soldadex.app.ui.moment

import java.io.IOException

internal suspend fun MomentViewModel.loadFirstPage(mode: String) {
    try {
        // First page starts from beforeId 0; the page size keeps its default.
        val response = when (mode) {
            "my" -> repo.momentMy(0L)
            "following" -> repo.momentFollowing(0L)
            else -> repo.momentList(0L)
        }
        if (response.isSuccess && response.data != null) {
            _moments.value = response.data!!.list
            _hasMore.value = response.data!!.hasMore
            beforeId = response.data?.nextBeforeId
        } else {
            _toast.value = response.message?.takeIf(String::isNotBlank) ?: "加载失败"
        }
    } catch (e: IOException) {
        // Caught ahead of Exception so network failures get this message, not the generic one.
        _toast.value = "网络连接失败，请检查网络设置"
    } catch (e: Exception) {
        _toast.value = "加载失败：${e.message}"
    } finally {
        // Runs on every outcome, so refreshing always ends.
        _refreshing.value = false
    }
}
