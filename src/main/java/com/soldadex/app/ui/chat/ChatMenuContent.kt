/*
 * Builds the action menu for one chat message as a composable object, choosing quote, sticker,
 * admin recall, pin or unpin, delete, self-recall and report buttons from the message type, the
 * admin flag and ownership. The menu writes its measured height into shared state and acts by
 * writing into MutableState holders owned by the caller. Every button, after doing its work, hides
 * the menu and clears the menu message, so each action also dismisses it.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.soldadex.app.data.local.StickerStore
import com.soldadex.app.data.model.ChatMessage

import kotlinx.coroutines.CoroutineScope

/**
 * Implements the composable function type, so an instance can be passed anywhere composable
 * content lambdas are accepted.
 */
internal class ChatMenuContent(
    private val menuHeight: MutableState<Int>,
    private val isSystemMsg: Boolean,
    private val msg: ChatMessage,
    private val isAdmin: Boolean,
    private val quoteMessage: MutableState<ChatMessage?>,
    private val showMenu: MutableState<Boolean>,
    private val menuMessage: MutableState<ChatMessage?>,
    private val scope: CoroutineScope,
    private val stickerStore: StickerStore,
    private val recallTarget: MutableState<ChatMessage?>,
    private val recallReason: MutableState<String>,
    private val viewModel: ChatViewModel,
    private val reportTarget: MutableState<ChatMessage?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Remembered so recompositions reuse one listener, which feeds the Column's measured
        // height into menuHeight.
        val sizeListener = remember { menuHeightListener(menuHeight) }
        Column(
            modifier = Modifier
                .width(140.dp)
                .onSizeChanged(sizeListener)
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surface)
                .padding(vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // System messages get no quote, admin, self-recall or report actions; only the sticker
            // action can still appear for them.
            if (!isSystemMsg) {
                TextButton(onClick = quoteAction(msg, quoteMessage, showMenu, menuMessage),
                    modifier = Modifier.fillMaxWidth(), content = chatMenuQuoteLabel)
            }
            // Only messages with msgType 2 and non-blank content offer the sticker action, which
            // is given the coroutine scope and the sticker store.
            if (msg.msgType == 2 && msg.content.isNotBlank()) {
                TextButton(onClick = stickerAction(scope, stickerStore, msg, showMenu, menuMessage),
                    modifier = Modifier.fillMaxWidth(), content = chatMenuStickerLabel)
            }
            if (isAdmin && !isSystemMsg) {
                // Admin recall does not call the view model here; it only stages the target
                // message and a blank reason, unlike the self-recall button below.
                TextButton(onClick = {
                    setRecallTarget(recallTarget, msg)
                    setRecallReason(recallReason, "")
                    setShowMenu(showMenu, false)
                    setMenuMessage(menuMessage, null)
                }, modifier = Modifier.fillMaxWidth(), content = chatMenuAdminRecallLabel)
                // Toggles by the message's current isPinned flag, so a pinned message is unpinned
                // and an unpinned one is pinned.
                TextButton(onClick = {
                    if (msg.isPinned) viewModel.unpinMessage(msg.msgId)
                    else viewModel.pinMessage(msg.msgId)
                    setShowMenu(showMenu, false)
                    setMenuMessage(menuMessage, null)
                }, modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = if (msg.isPinned) "取消置顶" else "置顶",
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
                // Deletion goes straight to the view model by msgId, with no confirmation step in
                // this menu.
                TextButton(onClick = {
                    viewModel.deleteMessage(msg.msgId)
                    setShowMenu(showMenu, false)
                    setMenuMessage(menuMessage, null)
                }, modifier = Modifier.fillMaxWidth(), content = chatMenuDeleteLabel)
            }
            // Own messages can be recalled within two minutes of sending
            if (!isAdmin && msg.isMine && !isSystemMsg && System.currentTimeMillis() - msg.timestamp <= 120000) {
                // The age check runs when the menu composes, so a message sent 100000 ms ago shows
                // this button while one sent 130000 ms ago does not; admins never see it because
                // they get the staged recall above.
                TextButton(onClick = {
                    viewModel.recallMessage(msg.msgId)
                    setShowMenu(showMenu, false)
                    setMenuMessage(menuMessage, null)
                }, modifier = Modifier.fillMaxWidth(), content = chatMenuRecallLabel)
            }
            if (!isSystemMsg) {
                // Reporting only stores the message in reportTarget; nothing is sent from here.
                TextButton(onClick = {
                    setReportTarget(reportTarget, msg)
                    setShowMenu(showMenu, false)
                    setMenuMessage(menuMessage, null)
                }, modifier = Modifier.fillMaxWidth(), content = chatMenuReportLabel)
            }
        }
    }
}
