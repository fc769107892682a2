/*
 * Maps a list index to the content type computed from the string at that index.
 */
package com.soldadex.app.ui.event

internal data class EventImagesContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
        override fun invoke(i: Int): Any? = contentType(items[i])
}
