/*
 * Draws the mention-picker row for the member at a given index: avatar, then nickname stretched
 * over the remaining width, then a checkbox. The checked state depends only on whether the
 * member's userId is in selectedUids. A tap on the row and a tap on the checkbox both pass that
 * same member to onPickMember, so the caller owns selection and must supply a new list for the row
 * to change.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.data.model.GroupMember
import com.soldadex.app.ui.components.Avatar

internal class MentionPickerItemContent(
    private val items: List<GroupMember>,
    private val selectedUids: List<Long>,
    private val onPickMember: (GroupMember) -> Unit
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val member = items[index]
        // contains scans selectedUids linearly for each row drawn.
        val selected = selectedUids.contains(member.userId)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onPickMember.invoke(member) }
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Avatar(member.avatar, 32)
            Spacer(modifier = Modifier.width(10.dp))
            Text(member.nickname, fontSize = 14.sp, modifier = Modifier.weight(1f))
            // Only the member is reported, not the new checked value, so the caller decides
            // whether to add or remove.
            Checkbox(
                checked = selected,
                onCheckedChange = { onPickMember.invoke(member) }
            )
        }
    }
}
