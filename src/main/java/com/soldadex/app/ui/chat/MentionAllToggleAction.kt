package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

@Suppress("FunctionName", "UNUSED")
internal class MentionAllToggleAction(
    private val mentionAll: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Toggling leaves the picked uids in place. While it is on, sending reports atType 1.
        setMentionAll(mentionAll, !isMentionAll(mentionAll))
                                }

}
