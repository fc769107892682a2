/*
 * Result holding a list of pinned chat messages, empty by default.
 */
package com.soldadex.app.data.remote

import com.soldadex.app.data.model.ChatMessage

data class PinnedResult(
    val messages: List<ChatMessage> = emptyList()
)
