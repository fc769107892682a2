package com.soldadex.app.ui.moment

internal suspend fun MomentViewModel.loadFollowList(isFollowing: Boolean, refresh: Boolean) {
    try {
        val page = if (refresh) 1 else followPage + 1
        val response = if (isFollowing) {
            repo.momentFollowingList(page)
        } else {
            repo.momentFollowerList(page)
        }
        if (response.isSuccess && response.data != null) {
            if (refresh) {
                _followList.value = response.data!!.list
            } else {
                // Appends to earlier pages rather than replacing them.
                _followList.value = _followList.value + response.data!!.list
            }
            _followListHasMore.value = response.data!!.hasMore
            // Advanced only after a successful response, so a failed load retries the same page
            // next time.
            followPage = if (refresh) 1 else followPage + 1
        }
    } catch (e: Exception) {
        _toast.value = "加载失败：${e.message}"
    }
}
