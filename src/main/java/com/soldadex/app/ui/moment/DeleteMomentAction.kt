/*
 * Records a delete request by writing the captured moment's id into shared state, leaving the
 * deletion itself to whatever reads deleteMomentId.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState
import com.soldadex.app.data.model.MomentItem

internal class DeleteMomentAction(
    private val currentDetail: MomentItem,
    private val deleteMomentId: MutableState<Long?>
) : (() -> Unit) {
    override fun invoke() {
        deleteMomentId.value = currentDetail.momentId
    }

    /**
     * The companion is itself a parameterless callback whose invocation has no effect.
     */
    companion object : () -> Unit {
        override fun invoke() {
            // Intentionally does nothing.
        }
    }
}
