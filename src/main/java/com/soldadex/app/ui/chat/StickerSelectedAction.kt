/*
 * Callback for a chosen sticker that sends its URL as an image through the view model, then closes
 * the picker.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

internal class StickerSelectedAction(
    private val viewModel: ChatViewModel,
    private val showStickerPicker: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        viewModel.sendImageUrl(url)
        showStickerPicker.value = false
    }
}
