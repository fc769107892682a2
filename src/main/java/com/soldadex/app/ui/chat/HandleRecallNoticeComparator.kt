package com.soldadex.app.ui.chat

import com.soldadex.app.data.model.ChatMessage

/** 排序比较器 */
class HandleRecallNoticeComparator : Comparator<ChatMessage> {
    /**
     * Same ordering as AppendIfNotExistComparator, so both paths sort messages by ascending msgId
     * identically.
     */
    override fun compare(a: ChatMessage, b: ChatMessage): Int =
        compareValues(a.msgId, b.msgId)
}
