/*
 * Cancel handler for the rename dialog that passes false to the dialog-shown setter and clears the
 * typed name, so nothing reaches the view model.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

internal class ChatScreenRenameCancel(
    private val showRenameDialogState: MutableState<Boolean>,
    private val renameInputState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setRenameDialogShown(showRenameDialogState, false)
        setChatScreenRenameInput(renameInputState, "")
    }
}
