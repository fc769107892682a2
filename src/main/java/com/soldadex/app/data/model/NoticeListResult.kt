package com.soldadex.app.data.model

/** 系统通知列表 */
data class NoticeListResult(
    val list: List<SystemNotice> = emptyList(),
    val page: Int = 1,
    val size: Int = 20,
    val total: Int = 0,
)
