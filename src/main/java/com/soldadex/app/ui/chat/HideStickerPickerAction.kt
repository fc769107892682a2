/*
 * Callback that closes the sticker picker by setting its shared visibility flag to false.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

internal class HideStickerPickerAction(private val showStickerPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showStickerPicker.value = false
    }
}
