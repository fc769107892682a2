package com.soldadex.app.ui.chat

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ChatScreenRenameCancelButton(
    private val showRenameDialog: MutableState<Boolean>,
    private val renameInput: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Built once for this composition slot, so the handler keeps the two states passed on
        // first composition.
        TextButton(onClick = remember { ChatScreenRenameCancel(showRenameDialog, renameInput) }, content = RenameCancelLabel.content)
    }
}
