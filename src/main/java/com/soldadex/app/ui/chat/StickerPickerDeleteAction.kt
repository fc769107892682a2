package com.soldadex.app.ui.chat

/**
 * Binds one sticker url so the delete callback takes no arguments.
 */
private class StickerPickerDeleteAction(
    private val onDelete: Function1<String, Unit>,
    private val url: String
) : Function0<Unit> {
    override fun invoke() {
        onDelete(url)
    }
}
