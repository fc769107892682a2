/*
 * Sets the shared delete-dialog flag to true; the hide and delete actions set it back to false.
 */
package com.soldadex.app.ui.event

import androidx.compose.runtime.MutableState

internal data class ShowDeleteDialogAction(
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = true
    }
}
