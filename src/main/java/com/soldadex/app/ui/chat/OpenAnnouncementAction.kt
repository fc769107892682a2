/*
 * Hides the group info panel first, then calls the supplied announcement-opening callback.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

internal class OpenAnnouncementAction(
    private val onOpenAnnouncement: () -> Unit,
    private val showGroupInfo: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showGroupInfo.value = false
        onOpenAnnouncement()
    }
}
