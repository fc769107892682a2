/*
 * Fills the rename input with the current group name, or an empty string when the group info or
 * its name is null. It then swaps the info panel for the rename dialog.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.soldadex.app.data.model.GroupInfo

internal class OpenRenameAction(
    private val groupInfo: State<GroupInfo?>,
    private val renameInput: MutableState<String>,
    private val showGroupInfo: MutableState<Boolean>,
    private val showRenameDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        renameInput.value = groupInfo.value?.groupName.orEmpty()
        showGroupInfo.value = false
        showRenameDialog.value = true
    }
}
