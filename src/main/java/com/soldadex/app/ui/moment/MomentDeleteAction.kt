/*
 * Confirms a pending moment deletion and passes onBack to the view model's delete call.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

internal class MomentDeleteAction(
    private val viewModel: MomentViewModel,
    private val deleteMomentId: MutableState<Long?>,
    private val onBack: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        val id = deleteMomentId.value
        // The id is cleared before the null check, so the pending state resets even when nothing
        // is deleted.
        deleteMomentId.value = null
        if (id != null) {
            viewModel.deleteMoment(id) { onBack() }
        }
    }
}
