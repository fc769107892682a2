/*
 * Hides the delete confirmation dialog first, then asks the view model to delete the event and
 * goes back from its completion callback.
 */
package com.soldadex.app.ui.event

import androidx.compose.runtime.MutableState

internal data class DeleteEventAction(
    private val viewModel: EventViewModel,
    private val eventId: Long,
    private val showDeleteDialog: MutableState<Boolean>,
    private val onBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
        viewModel.deleteEvent(eventId) { onBack() }
    }
}
