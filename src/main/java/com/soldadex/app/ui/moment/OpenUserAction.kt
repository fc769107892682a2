/*
 * Binds the moment author's userId to onOpenUser as a parameterless callback.
 */
package com.soldadex.app.ui.moment

import com.soldadex.app.data.model.MomentItem

internal class OpenUserAction(
    private val onOpenUser: (Long) -> Unit,
    private val currentDetail: MomentItem
) : (() -> Unit) {
    override fun invoke() {
        onOpenUser(currentDetail.userId)
    }
}
