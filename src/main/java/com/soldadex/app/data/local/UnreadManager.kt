package com.soldadex.app.data.local

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Unread message counts per group id; groups without unread messages are absent. */
object UnreadManager {
    private val _unreadMap = MutableStateFlow<Map<Long, Int>>(emptyMap())
    val unreadMap: StateFlow<Map<Long, Int>> = _unreadMap.asStateFlow()

    /** The server's counts replace the local ones. */
    fun syncFromServer(counts: Map<Long, Int>) {
        _unreadMap.value = counts.filterValues { it > 0 }
    }

    fun increment(groupId: Long) {
        _unreadMap.update { it + (groupId to (it[groupId] ?: 0) + 1) }
    }

    fun clearUnread(groupId: Long) {
        _unreadMap.update { it - groupId }
    }

    fun clearAll() {
        _unreadMap.value = emptyMap()
    }
}
