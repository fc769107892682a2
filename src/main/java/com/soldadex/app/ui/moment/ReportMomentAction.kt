/*
 * Requests a report by writing the captured moment's id into reportMomentId; nothing is sent from
 * here.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState
import com.soldadex.app.data.model.MomentItem

internal class ReportMomentAction(
    private val currentDetail: MomentItem,
    private val reportMomentId: MutableState<Long?>
) : (() -> Unit) {
    override fun invoke() {
        reportMomentId.value = currentDetail.momentId
    }
}
