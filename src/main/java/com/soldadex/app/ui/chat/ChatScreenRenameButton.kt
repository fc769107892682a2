/*
 * Composable save button for the rename dialog. Each click runs a ChatScreenRenameConfirm built
 * from the same view model and rename states, which submits the trimmed name and closes the
 * dialog.
 */
package com.soldadex.app.ui.chat

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ChatScreenRenameButton(
    private val viewModel: ChatViewModel,
    private val renameInputState: MutableState<String>,
    private val showRenameDialogState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = ChatScreenRenameConfirm(viewModel, renameInputState, showRenameDialogState), content = RenameSaveLabel.content)
    }
}
