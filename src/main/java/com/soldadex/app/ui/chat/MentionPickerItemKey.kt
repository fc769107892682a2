package com.soldadex.app.ui.chat

/**
 * Turns a per-item key function into a per-index one; an out-of-range index throws.
 */
internal class MentionPickerItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return key.invoke(items[p1])
    }
}
