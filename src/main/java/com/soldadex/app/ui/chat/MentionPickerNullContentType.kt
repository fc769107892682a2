/*
 * Content-type function that returns null for every item, so all rows share one type.
 */
package com.soldadex.app.ui.chat

internal object MentionPickerNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
