/*
 * Confirms a pending deletion by taking the marked moment id, clearing it and deleting it.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

internal class ConfirmDeleteMomentAction(
    private val viewModel: MomentViewModel,
    private val deleteMomentId: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        val id = deleteMomentId.value
        // Cleared whether or not an id was marked.
        deleteMomentId.value = null
        if (id != null) viewModel.deleteMoment(id)
    }
}
