/*
 * Applies the key function to the item at an index; out-of-range indices throw.
 */
package com.soldadex.app.ui.moment

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
