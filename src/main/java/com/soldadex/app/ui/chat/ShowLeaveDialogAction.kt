/*
 * Sets the leave-group confirmation flag to true; HideLeaveDialogAction sets it back to false.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

internal class ShowLeaveDialogAction(
    private val showLeaveDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLeaveDialog.value = true
    }
}
