package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

@Suppress("FunctionName", "UNUSED")
internal class HideEmojiMediaAction(
    private val showEmojiPanel: MutableState<Boolean>,
    private val showMediaPicker: MutableState<Boolean>
) : () -> Unit {
    /**
     * Closes the emoji panel and media picker. Voice mode and the keyboard are left as they are.
     */
    override fun invoke() {
        setEmojiPanelShown(showEmojiPanel, false)
                    setMediaPickerShown(showMediaPicker, false)

    }
}
