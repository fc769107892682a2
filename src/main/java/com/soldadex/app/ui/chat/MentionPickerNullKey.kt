package com.soldadex.app.ui.chat

/**
 * Ignores its argument and returns null for every item.
 */
internal object MentionPickerNullKey : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
