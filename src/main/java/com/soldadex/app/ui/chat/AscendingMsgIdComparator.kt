package com.soldadex.app.ui.chat

import com.soldadex.app.data.model.ChatMessage

/** 排序比较器 */
class AscendingMsgIdComparator : Comparator<ChatMessage> {
    /**
     * Same ordering as MessageIdComparator, so both paths sort messages by ascending msgId
     * identically.
     */
    override fun compare(a: ChatMessage, b: ChatMessage): Int =
        compareValues(a.msgId, b.msgId)
}
