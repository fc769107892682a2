/*
 * Sends the composed chat text with its mention and quote data, then resets the composer. Sending
 * reads the shared input text, quote, mention-all flag and mention lists, and then clears all of
 * them.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.TextFieldValue
import com.soldadex.app.data.model.ChatMessage

@Suppress("FunctionName", "UNUSED")
internal class SendMessageAction(
    private val mentionUidsList: SnapshotStateList<Long>,
    private val viewModel: ChatViewModel,
    private val mentionNamesMap: SnapshotStateMap<Long, String>,
    private val inputText: MutableState<TextFieldValue>,
    private val mentionAll: MutableState<Boolean>,
    private val quoteMessage: MutableState<ChatMessage?>
) : () -> Unit {
    override fun invoke() {
        // Blank or whitespace-only input sends nothing and leaves every piece of state untouched.
        if (chatScreenInputText(inputText).text.isNotBlank()) {
                            // The mention type is 1 when mention-all is set, even if individual
                            // uids were also picked. It is 2 when only individual uids exist, and
                            // 0 otherwise. For example, uids [5, 9] without mention-all give type
                            // 2 and ids "5,9".
                            val atType = if (isMentionAll(mentionAll)) 1 else if (mentionUidsList.isNotEmpty()) 2 else 0
                            val mentionedIds = mentionUidsList.joinToString(",")
                            viewModel.sendText(
                                content = chatScreenInputText(inputText).text,
                                mentionType = atType,
                                mentionUids = mentionedIds,
                                quoteMsgId = chatScreenQuoteMessage(quoteMessage)?.msgId ?: 0L
                            )
                            setChatScreenInputText(inputText, TextFieldValue(""))
                            setChatScreenQuoteMessage(quoteMessage, null)
                            setMentionAll(mentionAll, false)
                            mentionUidsList.clear()
                            mentionNamesMap.clear()
                        }
    }
}
