/*
 * No-argument callback that passes its stored sticker url to onPick when invoked.
 */
package com.soldadex.app.ui.chat

private class StickerPickerPickAction(
    private val onPick: (String) -> Unit,
    private val url: String
) : () -> Unit {
    override fun invoke() {
        onPick(url)
    }
}
