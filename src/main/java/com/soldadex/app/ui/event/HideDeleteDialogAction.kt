/*
 * Sets the shared delete-dialog flag to false, so the confirmation dialog is dismissed.
 */
package com.soldadex.app.ui.event

import androidx.compose.runtime.MutableState

internal data class HideDeleteDialogAction(
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
    }
}
