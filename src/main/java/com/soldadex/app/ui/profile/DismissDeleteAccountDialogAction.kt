/*
 * Closes the delete-account dialog by setting its shared visibility flag to false, without
 * deleting anything.
 */
package com.soldadex.app.ui.profile

import androidx.compose.runtime.MutableState

 private open class DismissDeleteAccountDialogAction(
    private val showDeleteAccountDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteAccountDialog.value = false
    }

}
