package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

@Suppress("FunctionName", "UNUSED")
internal class HideEmojiMediaAction(
    private val showEmojiPanelDelegate: MutableState<Boolean>,
    private val showMediaPickerDelegate: MutableState<Boolean>
) : () -> Unit {
    /**
     * Closes the emoji panel and media picker. Voice mode and the keyboard are left as they are.
     */
    override fun invoke() {
        setEmojiPanelShown(showEmojiPanelDelegate, false)
                    setMediaPickerShown(showMediaPickerDelegate, false)

    }
}
