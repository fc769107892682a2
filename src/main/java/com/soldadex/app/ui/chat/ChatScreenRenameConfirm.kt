/*
 * Submits a rename. It trims the typed name and hands it to updateGroupName, then hides the dialog
 * and clears the input.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

internal class ChatScreenRenameConfirm(
    private val viewModel: ChatViewModel,
    private val renameInputState: MutableState<String>,
    private val showRenameDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val trimmed = chatScreenRenameInput(renameInputState).trim()
        // Input such as "   " trims to empty and returns early, which leaves the dialog open and
        // its text untouched.
        if (trimmed.isEmpty()) return
        viewModel.updateGroupName(trimmed)
        // The reset runs only after a non-empty name has been sent.
        setRenameDialogShown(showRenameDialogState, false)
        setChatScreenRenameInput(renameInputState, "")
    }
}
