/*
 * Stateless function object that returns a MomentItem's momentId.
 */
package com.soldadex.app.ui.moment

import com.soldadex.app.data.model.MomentItem

internal object MomentItemIdSelector : (MomentItem) -> Long {
    override fun invoke(item: MomentItem): Long = item.momentId
}
