package com.soldadex.app.ui.moment

/**
 * Returns null for every item, so no item gets a key of its own.
 */
object DefaultItemKey : ((Any?) -> Nothing?) {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
