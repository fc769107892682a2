package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.sp
import com.soldadex.app.data.local.StickerStore
import com.soldadex.app.data.model.ChatMessage
import com.soldadex.app.data.model.GroupInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ChatScreen's local state, read and written by its pieces through these accessors.

internal fun setMenuMessage(state: MutableState<ChatMessage?>, msg: ChatMessage?) { state.value = msg }
internal fun setShowMenu(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun setRecallTarget(state: MutableState<ChatMessage?>, msg: ChatMessage?) { state.value = msg }
internal fun setRecallReason(state: MutableState<String>, reason: String) { state.value = reason }
internal fun setReportTarget(state: MutableState<ChatMessage?>, msg: ChatMessage?) { state.value = msg }

internal fun isEmojiPanelShown(state: MutableState<Boolean>) = state.value
internal fun setEmojiPanelShown(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun isMediaPickerShown(state: MutableState<Boolean>) = state.value
internal fun setMediaPickerShown(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun isVoiceModeShown(state: MutableState<Boolean>) = state.value
internal fun setVoiceModeShown(state: MutableState<Boolean>, show: Boolean) { state.value = show }

internal fun chatScreenInputText(state: MutableState<TextFieldValue>) = state.value
internal fun setChatScreenInputText(state: MutableState<TextFieldValue>, value: TextFieldValue) { state.value = value }
internal fun chatScreenQuoteMessage(state: MutableState<ChatMessage?>) = state.value
internal fun setChatScreenQuoteMessage(state: MutableState<ChatMessage?>, msg: ChatMessage?) { state.value = msg }
internal fun chatScreenMessages(state: State<List<ChatMessage>>) = state.value

internal fun isMentionAll(state: MutableState<Boolean>) = state.value
internal fun setMentionAll(state: MutableState<Boolean>, all: Boolean) { state.value = all }
internal fun setMentionQuery(state: MutableState<String>, query: String) { state.value = query }
internal fun setMentionPickerShown(state: MutableState<Boolean>, show: Boolean) { state.value = show }

/** The group info of the announcement dialog. */
internal fun chatScreenGroupInfo(state: State<GroupInfo?>) = state.value

/** Announcement dialog: shown flag and draft. */
internal fun setAnnouncementDialogShown(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun chatScreenAnnouncementInput(state: MutableState<String>) = state.value
internal fun setChatScreenAnnouncementInput(state: MutableState<String>, text: String) { state.value = text }

/** Rename dialog: shown flag and draft. */
internal fun setRenameDialogShown(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun chatScreenRenameInput(state: MutableState<String>) = state.value
internal fun setChatScreenRenameInput(state: MutableState<String>, text: String) { state.value = text }

// -------- 消息菜单 --------

/** Records the menu's measured height, which places it above the pressed point. */
internal fun menuHeightListener(menuHeight: MutableState<Int>): (IntSize) -> Unit = { menuHeight.value = it.height }

/** Quotes the message in the next send and closes the menu. */
internal fun quoteAction(
    msg: ChatMessage,
    quoteMessage: MutableState<ChatMessage?>,
    showMenu: MutableState<Boolean>,
    menuMessage: MutableState<ChatMessage?>,
): () -> Unit = {
    setChatScreenQuoteMessage(quoteMessage, msg)
    setShowMenu(showMenu, false)
    setMenuMessage(menuMessage, null)
}

/** Saves the image's URL to the sticker store ("图片库") and closes the menu. */
internal fun stickerAction(
    scope: CoroutineScope,
    stickerStore: StickerStore,
    msg: ChatMessage,
    showMenu: MutableState<Boolean>,
    menuMessage: MutableState<ChatMessage?>,
): () -> Unit = {
    scope.launch { stickerStore.addImage(msg.content) }
    setShowMenu(showMenu, false)
    setMenuMessage(menuMessage, null)
}

internal val chatMenuQuoteLabel: @Composable RowScope.() -> Unit = {
    Text("引用", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface)
}
internal val chatMenuStickerLabel: @Composable RowScope.() -> Unit = {
    Text("收藏到图片库", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface)
}
internal val chatMenuAdminRecallLabel: @Composable RowScope.() -> Unit = RecallMenuLabel.content
internal val chatMenuDeleteLabel: @Composable RowScope.() -> Unit = { DeleteButtonLabel() }
internal val chatMenuRecallLabel: @Composable RowScope.() -> Unit = RecallMenuLabel.content
internal val chatMenuReportLabel: @Composable RowScope.() -> Unit = { with(ReportMenuLabel) { invoke() } }
