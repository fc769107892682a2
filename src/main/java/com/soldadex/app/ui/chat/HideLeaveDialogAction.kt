/*
 * Clears the shared flag that shows the leave-group confirmation dialog.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

internal class HideLeaveDialogAction(
    private val showLeaveDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLeaveDialog.value = false
    }
}
