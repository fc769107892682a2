package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

@Suppress("FunctionName", "UNUSED")
internal class KeyboardMediaToggleAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val showMediaPicker: MutableState<Boolean>,
    private val showEmojiPanel: MutableState<Boolean>,
    private val showVoiceMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Flips the media picker and closes the emoji panel and voice mode, so at most one of the
        // three is open afterwards.
        setMediaPickerShown(showMediaPicker, !isMediaPickerShown(showMediaPicker))
                        setEmojiPanelShown(showEmojiPanel, false)
                        setVoiceModeShown(showVoiceMode, false)
                        // Reads the state after the flip. The keyboard hides only when the picker
                        // has just opened.
                        if (isMediaPickerShown(showMediaPicker)) {
                            keyboardController?.hide()
                            focusManager.clearFocus()
                        }

    }
}
