package com.soldadex.app.ui.chat

/**
 * Looks up the item at an index and applies key; an invalid index throws.
 */
private class StickerPickerItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return key.invoke(items[p1])
    }
}
