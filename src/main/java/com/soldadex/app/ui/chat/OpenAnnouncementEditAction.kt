/*
 * Closes the group info panel and opens the announcement edit dialog with its input prefilled from
 * the current announcement. The input is empty when the group info or its announcement is null.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.soldadex.app.data.model.GroupInfo

internal class OpenAnnouncementEditAction(
    private val showGroupInfo: MutableState<Boolean>,
    private val groupInfo: State<GroupInfo?>,
    private val announcementInput: MutableState<String>,
    private val showAnnouncementDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showGroupInfo.value = false
        announcementInput.value = groupInfo.value?.announcement.orEmpty()
        showAnnouncementDialog.value = true
    }
}
