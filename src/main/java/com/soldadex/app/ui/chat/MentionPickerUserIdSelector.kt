package com.soldadex.app.ui.chat

import com.soldadex.app.data.model.GroupMember

/**
 * Maps a member to its userId; a null userId yields null.
 */
private object MentionPickerUserIdSelector : Function1<GroupMember, String?> {
    override fun invoke(p1: GroupMember): String? {
        return p1.userId
    }
}
