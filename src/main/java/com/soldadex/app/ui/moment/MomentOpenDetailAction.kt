/*
 * Passes the captured moment's momentId, not its userId, to the detail callback when invoked.
 */
package com.soldadex.app.ui.moment

import com.soldadex.app.data.model.MomentItem

internal class MomentOpenDetailAction(
    private val onOpenDetail: (Long) -> Unit,
    private val moment: MomentItem,
) : () -> Unit {
    override fun invoke() {
        onOpenDetail(moment.momentId)
    }
}
