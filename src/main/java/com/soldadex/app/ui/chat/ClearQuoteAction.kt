package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import com.soldadex.app.data.model.ChatMessage

@Suppress("FunctionName", "UNUSED")
internal class ClearQuoteAction(
    private val quoteMessage: MutableState<ChatMessage?>
) : () -> Unit {
    /**
     * Drops the quoted message, so the next send passes a quote id of 0.
     */
    override fun invoke() {
        setChatScreenQuoteMessage(quoteMessage, null)
    }
}
