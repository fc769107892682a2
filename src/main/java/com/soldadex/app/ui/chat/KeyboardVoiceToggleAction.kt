package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

@Suppress("FunctionName", "UNUSED")
internal class KeyboardVoiceToggleAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val showVoiceModeDelegate: MutableState<Boolean>,
    private val showEmojiPanelDelegate: MutableState<Boolean>,
    private val showMediaPickerDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Flips voice mode and closes the emoji panel and media picker, so at most one of the
        // three is open afterwards.
        setVoiceModeShown(showVoiceModeDelegate, !isVoiceModeShown(showVoiceModeDelegate))
                        setEmojiPanelShown(showEmojiPanelDelegate, false)
                        setMediaPickerShown(showMediaPickerDelegate, false)
                        // Reads the state after the flip. The keyboard hides only when voice mode
                        // has just opened.
                        if (isVoiceModeShown(showVoiceModeDelegate)) {
                            keyboardController?.hide()
                            focusManager.clearFocus()
                        }

    }
}
