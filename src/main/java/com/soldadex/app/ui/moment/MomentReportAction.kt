/*
 * Writes the captured moment's id into shared report state, with no menu change or callback,
 * unlike MomentCardReportAction.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState
import com.soldadex.app.data.model.MomentItem

internal class MomentReportAction(
    private val moment: MomentItem,
    private val reportMomentId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        reportMomentId.value = moment.momentId
    }
}
