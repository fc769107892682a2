package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

@Suppress("FunctionName", "UNUSED")
internal class KeyboardEmojiToggleAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val showEmojiPanel: MutableState<Boolean>,
    private val showMediaPicker: MutableState<Boolean>,
    private val showVoiceMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Flips the emoji panel and closes the media picker and voice mode, so at most one of the
        // three is open afterwards.
        setEmojiPanelShown(showEmojiPanel, !isEmojiPanelShown(showEmojiPanel))
                        setMediaPickerShown(showMediaPicker, false)
                        setVoiceModeShown(showVoiceMode, false)
                        // Reads the state after the flip. The keyboard hides only when the panel
                        // has just opened.
                        if (isEmojiPanelShown(showEmojiPanel)) {
                            keyboardController?.hide()
                            focusManager.clearFocus()
                        }

    }
}
