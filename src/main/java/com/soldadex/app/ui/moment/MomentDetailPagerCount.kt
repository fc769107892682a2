/*
 * Supplies the pager's page count as the size of the captured image list.
 */
package com.soldadex.app.ui.moment

internal class MomentDetailPagerCount(
    private val images: List<String>
) : () -> Int {

    override fun invoke(): Int {
        return images.size
    }

}
