/*
 * Performs the same two resets as ChatScreenRenameCancel, setting the dialog flag to false and
 * clearing the input, and sends nothing to the view model.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

internal class ChatScreenRenameDismiss(
    private val showRenameDialogState: MutableState<Boolean>,
    private val renameInputState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setRenameDialogShown(showRenameDialogState, false)
        setChatScreenRenameInput(renameInputState, "")
    }
}
