/*
 * Maps any item to null, so all list items share one content type.
 */
package com.soldadex.app.ui.moment

object DefaultItemContentType : ((Any?) -> Nothing?) {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
