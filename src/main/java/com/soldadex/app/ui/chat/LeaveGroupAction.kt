/*
 * Closes the leave-confirmation dialog and the group info panel, then asks the view model to leave
 * the group and navigates back through its completion callback.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

internal class LeaveGroupAction(
    private val viewModel: ChatViewModel,
    private val showLeaveDialog: MutableState<Boolean>,
    private val showGroupInfo: MutableState<Boolean>,
    private val onBack: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        showLeaveDialog.value = false
        showGroupInfo.value = false
        viewModel.leaveGroup { onBack() }
    }
}
