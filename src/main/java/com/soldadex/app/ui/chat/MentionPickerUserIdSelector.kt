package com.soldadex.app.ui.chat

import com.soldadex.app.data.model.GroupMember

/**
 * Maps a member to its userId, the key of its row in the picker.
 */
internal object MentionPickerUserIdSelector : (GroupMember) -> Long {
    override fun invoke(member: GroupMember): Long {
        return member.userId
    }
}
