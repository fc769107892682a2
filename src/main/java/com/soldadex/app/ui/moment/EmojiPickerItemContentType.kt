/*
 * Turns a per-item content-type function into an index-based one through items[index].
 */
package com.soldadex.app.ui.moment

private class EmojiPickerItemContentType(
    private val contentType: (item: Any) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
