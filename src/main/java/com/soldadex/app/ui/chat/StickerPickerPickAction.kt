package com.soldadex.app.ui.chat

/**
 * Binds one sticker url so the pick callback takes no arguments.
 */
private class StickerPickerPickAction(
    private val onPick: Function1<String, Unit>,
    private val url: String
) : Function0<Unit> {
    override fun invoke() {
        onPick(url)
    }
}
