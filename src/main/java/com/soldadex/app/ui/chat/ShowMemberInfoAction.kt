/*
 * Writes the captured member into the shared nullable state, replacing any member selected
 * earlier.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import com.soldadex.app.data.model.GroupMember

internal class ShowMemberInfoAction(
    private val member: GroupMember,
    private val showMemberInfo: MutableState<GroupMember?>,
) : () -> Unit {
    override fun invoke() {
        showMemberInfo.value = member
    }
}
