/*
 * Orders chat messages by ascending msgId, using the natural ordering of its type.
 */
package com.soldadex.app.ui.chat

import com.soldadex.app.data.model.ChatMessage

/** 按 msgId 升序排序的比较器 */
class MessageIdComparator : Comparator<ChatMessage> {
    override fun compare(a: ChatMessage, b: ChatMessage): Int =
        compareValues(a.msgId, b.msgId)
}
