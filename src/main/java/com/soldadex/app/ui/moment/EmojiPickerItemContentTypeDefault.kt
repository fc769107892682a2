package com.soldadex.app.ui.moment

// Default content type of the emoji grid items: none.
internal object EmojiPickerItemContentTypeDefault : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
