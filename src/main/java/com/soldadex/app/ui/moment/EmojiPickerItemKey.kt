/*
 * Maps a grid index to the key computed from the emoji at that index.
 */
package com.soldadex.app.ui.moment

private class EmojiPickerItemKey(
    private val key: (item: String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
