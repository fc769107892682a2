/*
 * Callback that switches to the sticker picker by clearing the media-picker flag and setting the
 * sticker-picker flag.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

internal class OpenStickerPickerAction(
    private val showMediaPicker: MutableState<Boolean>,
    private val showStickerPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Closing the media picker first means this action never leaves both pickers flagged
        // visible.
        showMediaPicker.value = false
        showStickerPicker.value = true
    }
}
