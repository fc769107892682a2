/*
 * Represents a system notice with a type, title, body, free-form extra map and a read flag that is
 * stored as an Int rather than a Boolean.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class SystemNotice(
    val id: Long = 0,
    @SerializedName("notice_type") val noticeType: Int = 0,
    val title: String = "",
    val content: String = "",
    val extra: Map<String, Any> = emptyMap(),
    @SerializedName("is_read") val isRead: Int = 0,
    @SerializedName("create_time") val createTime: String = ""
)
