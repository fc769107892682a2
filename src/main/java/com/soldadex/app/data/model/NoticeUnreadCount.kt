package com.soldadex.app.data.model

/** 未读通知数 */
data class NoticeUnreadCount(val count: Int = 0)
