package com.soldadex.app.ui.chat

/**
 * Looks up the item at an index and applies contentType; an invalid index throws.
 */
internal class StickerPickerContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return contentType.invoke(items[p1])
    }
}
