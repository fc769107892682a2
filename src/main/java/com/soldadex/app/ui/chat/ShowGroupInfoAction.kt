/*
 * Callback that sets the shared group-info visibility flag to true when invoked.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

internal class ShowGroupInfoAction(private val showGroupInfo: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showGroupInfo.value = true
    }
}
