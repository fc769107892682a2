package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState
import com.soldadex.app.data.model.MomentItem

internal class MomentMarkDeleteAction(
    private val moment: MomentItem,
    private val deleteMomentId: MutableState<Long?>,
) : () -> Unit {
    /**
     * Only marks the moment as pending delete; ClearDeleteMomentAction resets this to null.
     */
    override fun invoke() {
        deleteMomentId.value = moment.momentId
    }
}
