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
internal class ChatScreenItemsLambda(
    private val viewModel: ChatViewModel,
    private val messagesDelegate: State<List<ChatMessage>>,
    private val membersDelegate: State<List<GroupMember>>,
    private val menuMessageDelegate: MutableState<ChatMessage?>,
    private val menuPositionDelegate: MutableState<Offset>,
    private val showMenuDelegate: MutableState<Boolean>,
    private val showMemberInfoDelegate: MutableState<GroupMember?>,
    private val mentionUidsList: SnapshotStateList<Long>,
    private val mentionNamesMap: SnapshotStateMap<Long, String>
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    /**
     * Builds the list with one header item ahead of all messages, so the header always sits at the
     * top and the message cells follow it.
     */
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyListScope) {
        with(scope) {
                item {
                    ChatScreenItemHeaderLambda(viewModel, messagesDelegate)()
                }

                // The message list is read once and shared by count, key, contentType and cell
                // content. All four then see the same size and order, even if the state changes
                // during this pass.
                val chatScreenLocalVarMessages = chatScreenMessages(messagesDelegate)
                items(
                    count = chatScreenLocalVarMessages.size,
                    key = ChatScreenItemsKeyLambda(ChatMessageKeyLambda, chatScreenLocalVarMessages),
                    contentType = ChatScreenItemsTypeLambda(ChatScreenItemsDefaultTypeLambda, chatScreenLocalVarMessages),
                    itemContent = ChatScreenItemCellLambda(
                        chatScreenMessages = chatScreenLocalVarMessages,
                        membersDelegate = membersDelegate,
                        menuMessageDelegate = menuMessageDelegate,
                        menuPositionDelegate = menuPositionDelegate,
                        showMenuDelegate = showMenuDelegate,
                        viewModel = viewModel,
                        messagesDelegate = messagesDelegate,
                        showMemberInfoDelegate = showMemberInfoDelegate,
                        mentionUidsList = mentionUidsList,
                        mentionNamesMap = mentionNamesMap
                    )
                )
            }
    }
}
