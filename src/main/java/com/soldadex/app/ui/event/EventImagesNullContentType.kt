/*
 * A content-type function that returns null for every item it is given.
 */
package com.soldadex.app.ui.event

internal data object EventImagesNullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? { return null }
}
