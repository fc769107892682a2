package com.soldadex.app.ui.chat

/**
 * Turns a per-item content type function into a per-index one; the index must be within items.
 */
internal class MentionPickerContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return contentType.invoke(items[p1])
    }
}
