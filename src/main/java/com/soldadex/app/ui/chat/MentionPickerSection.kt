/*
 * Renders a fixed-height card holding the mention picker and connects its callbacks to shared chat
 * state. Selected user ids live in mentionUidsList and their nicknames in mentionNamesMap; both
 * are added and removed together so they stay in step. Selecting a member also strips an '@'
 * sitting just before the caret, and closing does the same and clears the search query.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.model.GroupMember
import com.soldadex.app.util.Constants

// @成员选择面板：列出除自己以外的群成员
@Composable
fun MentionPickerSection(
    mentionUidsList: SnapshotStateList<Long>,
    members: State<List<GroupMember>>,
    mentionQuery: MutableState<String>,
    myRole: State<Int>,
    mentionAll: MutableState<Boolean>,
    mentionNamesMap: SnapshotStateMap<Long, String>,
    inputText: MutableState<TextFieldValue>,
    showMentionPicker: MutableState<Boolean>,
) {
    // Shadow comes before clip in the chain, so the rounded clip does not cut off the shadow.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(280.dp)
            .shadow(4.dp, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The current user is filtered out so they cannot be mentioned, the selection is passed as
        // a copy made by toList(), and permission to mention everyone is derived from the role by
        // Constants.canMentionAll.
        MentionPickerContent(
            members = members.value.filter { it.userId != SessionManager.userId },
            query = mentionQuery.value,
            onQueryChange = { mentionQuery.value = it },
            canMentionAll = Constants.canMentionAll(myRole.value),
            selectedMentionUids = mentionUidsList.toList(),
            mentionAll = mentionAll.value,
            onToggleAll = { mentionAll.value = !mentionAll.value },
            onSelect = { member ->
                if (mentionUidsList.contains(member.userId)) {
                    // Tapping an already selected member deselects it, dropping both the id and
                    // its stored nickname.
                    mentionUidsList.remove(member.userId)
                    mentionNamesMap.remove(member.userId)
                } else {
                    // The nickname is recorded at selection time, keyed by user id.
                    mentionUidsList.add(member.userId)
                    mentionNamesMap[member.userId] = member.nickname
                    // 删除输入框中的 @（如果有）
                    val cursor = inputText.value.selection.end
                    // Checking cursor > 0 first keeps cursor - 1 in bounds; only the single
                    // character right before the caret is inspected.
                    if (cursor > 0 && inputText.value.text[cursor - 1] == '@') {
                        val before = inputText.value.text.substring(0, cursor - 1)
                        val after = inputText.value.text.substring(cursor)
                        // Example: text "hi @" with caret 4 becomes "hi " with caret 3, so the
                        // caret stays where the '@' was.
                        inputText.value = TextFieldValue(before + after, TextRange(cursor - 1))
                    }
                }
            },
            onClose = {
                showMentionPicker.value = false
                mentionQuery.value = ""
                // 删除输入框中的 @（如果有）
                val cursor = inputText.value.selection.end
                if (cursor > 0 && inputText.value.text[cursor - 1] == '@') {
                    // Same '@' removal as on selection, so dismissing the picker leaves no stray
                    // '@' before the caret.
                    val before = inputText.value.text.substring(0, cursor - 1)
                    val after = inputText.value.text.substring(cursor)
                    inputText.value = TextFieldValue(before + after, TextRange(cursor - 1))
                }
            }
        )
    }
}
