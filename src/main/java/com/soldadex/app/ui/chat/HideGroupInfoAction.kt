/*
 * Clears the shared group info flag so the group info panel is dismissed.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

internal class HideGroupInfoAction(
    private val showGroupInfo: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showGroupInfo.value = false
    }
}
