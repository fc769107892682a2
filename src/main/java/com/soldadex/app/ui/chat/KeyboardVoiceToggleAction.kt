package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

@Suppress("FunctionName", "UNUSED")
internal class KeyboardVoiceToggleAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val showVoiceMode: MutableState<Boolean>,
    private val showEmojiPanel: MutableState<Boolean>,
    private val showMediaPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Flips voice mode and closes the emoji panel and media picker, so at most one of the
        // three is open afterwards.
        setVoiceModeShown(showVoiceMode, !isVoiceModeShown(showVoiceMode))
                        setEmojiPanelShown(showEmojiPanel, false)
                        setMediaPickerShown(showMediaPicker, false)
                        // Reads the state after the flip. The keyboard hides only when voice mode
                        // has just opened.
                        if (isVoiceModeShown(showVoiceMode)) {
                            keyboardController?.hide()
                            focusManager.clearFocus()
                        }

    }
}
