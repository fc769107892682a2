/*
 * Passes the captured moment's userId, not its momentId, to the user callback when invoked.
 */
package com.soldadex.app.ui.moment

import com.soldadex.app.data.model.MomentItem

internal class MomentOpenUserAction(
    private val onOpenUser: (Long) -> Unit,
    private val moment: MomentItem,
) : () -> Unit {
    override fun invoke() {
        onOpenUser(moment.userId)
    }
}
