/*
 * Fills a LazyListScope with the chat message list: one header item, then one cell per shown
 * message. The constructor holds the view model, the observed message and member state, and the
 * menu, member-info and mention state that each cell can read or write. invoke hands this state to
 * MessageListHeader and MessageListCell without changing any of it.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import com.soldadex.app.data.model.ChatMessage
import com.soldadex.app.data.model.GroupMember

@Suppress("FunctionName", "UNUSED", "ReturnCount", "TooManyLinesInLambda")
internal class MessageListContent(
    private val viewModel: ChatViewModel,
    private val messages: State<List<ChatMessage>>,
    private val members: State<List<GroupMember>>,
    private val menuMessage: MutableState<ChatMessage?>,
    private val menuPosition: MutableState<Offset>,
    private val showMenu: MutableState<Boolean>,
    private val showMemberInfo: MutableState<GroupMember?>,
    private val mentionUidsList: SnapshotStateList<Long>,
    private val mentionNamesMap: SnapshotStateMap<Long, String>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        with(scope) {
                // The header is its own leading item, so message cells start at list position one.
                item {
                    MessageListHeader(viewModel, messages)()
                }

                // The shown list is read once for each invoke. The count, keys, content types and
                // cells all use this same list, so every index they receive points into one
                // snapshot.
                val shownMessages = chatScreenMessages(messages)
                items(
                    count = shownMessages.size,
                    key = MessageListItemKey(MessageIdSelector, shownMessages),
                    contentType = MessageListContentType(MessageDefaultContentType, shownMessages),
                    itemContent = MessageListCell(
                        shownMessages = shownMessages,
                        members = members,
                        menuMessage = menuMessage,
                        menuPosition = menuPosition,
                        showMenu = showMenu,
                        viewModel = viewModel,
                        messages = messages,
                        showMemberInfo = showMemberInfo,
                        mentionUidsList = mentionUidsList,
                        mentionNamesMap = mentionNamesMap
                    )
                )
            }
    }
}
