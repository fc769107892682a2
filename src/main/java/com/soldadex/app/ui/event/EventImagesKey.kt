/*
 * Maps a list index to the key computed from that index's string.
 */
package com.soldadex.app.ui.event

private data class EventImagesKey(
    private val key: (Any?) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
        override fun invoke(index: Int): Any? = key(items[index])
}
