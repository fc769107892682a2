/*
 * No-argument callback that passes its stored sticker url to onDelete when invoked.
 */
package com.soldadex.app.ui.chat

private class StickerPickerDeleteAction(
    private val onDelete: (String) -> Unit,
    private val url: String
) : () -> Unit {
    override fun invoke() {
        onDelete(url)
    }
}
