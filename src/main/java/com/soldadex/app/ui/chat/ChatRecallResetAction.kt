/*
 * Clears the recall state by nulling the target message and emptying the reason, as a reusable
 * no-argument callback.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import com.soldadex.app.data.model.ChatMessage

internal class ChatRecallResetAction(
    private val recallTarget: MutableState<ChatMessage?>,
    private val recallReason: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setRecallTarget(recallTarget, null)
        setRecallReason(recallReason, "")
    }
}
