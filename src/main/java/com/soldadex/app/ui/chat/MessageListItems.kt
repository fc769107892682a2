package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import com.soldadex.app.data.model.ChatMessage
import com.soldadex.app.data.model.GroupMember

/**
 * The list's header: "加载更多" while older pages remain, a spinner while a load runs. An empty
 * chat has no cursor to page from, so it shows nothing.
 */
internal class MessageListHeader(
    private val viewModel: ChatViewModel,
    private val messages: State<List<ChatMessage>>,
) {
    @Composable
    operator fun invoke() {
        val hasMore by viewModel.hasMore.collectAsState()
        val loading by viewModel.loading.collectAsState()
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.Center) {
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            } else if (hasMore && chatScreenMessages(messages).isNotEmpty()) {
                TextButton(onClick = LoadMoreAction(viewModel), content = LoadMoreLabel.content)
            }
        }
    }
}

/** A message's list key is its msgId. */
internal object MessageIdSelector : (ChatMessage) -> Any {
    override fun invoke(msg: ChatMessage): Any = msg.msgId
}

/** All cells share one content type. */
internal object MessageDefaultContentType : (ChatMessage) -> Any? {
    override fun invoke(msg: ChatMessage): Any? = null
}

/** Turns a per-message key function into a per-index one over the list read for this pass. */
internal class MessageListItemKey(
    private val key: (ChatMessage) -> Any,
    private val items: List<ChatMessage>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

internal class MessageListContentType(
    private val contentType: (ChatMessage) -> Any?,
    private val items: List<ChatMessage>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/**
 * One message cell. A long press opens the menu at the pressed point; the play icon of a voice
 * message plays it and, for another member's message, tells the server it was heard; a tap on an
 * avatar shows that member, a long press on it mentions them.
 */
internal fun MessageListCell(
    shownMessages: List<ChatMessage>,
    members: State<List<GroupMember>>,
    menuMessage: MutableState<ChatMessage?>,
    menuPosition: MutableState<Offset>,
    showMenu: MutableState<Boolean>,
    viewModel: ChatViewModel,
    messages: State<List<ChatMessage>>,
    showMemberInfo: MutableState<GroupMember?>,
    mentionUidsList: SnapshotStateList<Long>,
    mentionNamesMap: SnapshotStateMap<Long, String>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val msg = shownMessages[index]
    MessageBubble(
        msg = msg,
        onLongClick = { position ->
            setMenuMessage(menuMessage, msg)
            menuPosition.value = position
            setShowMenu(showMenu, true)
        },
        onPlayVoice = { msgId ->
            // The message is looked up in the current list, so a read receipt that arrived since
            // this cell was built does not matter.
            chatScreenMessages(messages).firstOrNull { it.msgId == msgId }?.let { voice ->
                viewModel.playVoice(voice.content)
                if (!voice.isMine) viewModel.markVoiceRead(voice.msgId)
            }
        },
        onAvatarClick = { uid ->
            members.value.firstOrNull { it.userId == uid }?.let { ShowMemberInfoAction(it, showMemberInfo)() }
        },
        onAvatarLongClick = { uid ->
            members.value.firstOrNull { it.userId == uid }?.let { member ->
                if (!mentionUidsList.contains(uid)) mentionUidsList.add(uid)
                mentionNamesMap[uid] = member.nickname
            }
        },
        members = members.value,
    )
}
