package com.soldadex.app.ui.chat

import com.soldadex.app.data.model.GroupMember

/**
 * Maps a member to its userId, the key of its row in the picker.
 */
internal object MentionPickerUserIdSelector : Function1<GroupMember, Long> {
    override fun invoke(p1: GroupMember): Long {
        return p1.userId
    }
}
