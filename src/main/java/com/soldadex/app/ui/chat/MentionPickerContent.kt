package com.soldadex.app.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.data.model.GroupMember
import com.soldadex.app.ui.theme.appleBlue

/**
 * Body of the @ panel: a member search with a close button, the "@所有人" row for those allowed,
 * and one checkable row per member whose nickname contains the query.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun ColumnScope.MentionPickerContent(
    members: List<GroupMember>,
    query: String,
    onQueryChange: (String) -> Unit,
    canMentionAll: Boolean,
    selectedMentionUids: List<Long>,
    mentionAll: Boolean,
    onToggleAll: () -> Unit,
    onSelect: (GroupMember) -> Unit,
    onClose: () -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(start = 12.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.weight(1f),
            placeholder = { MemberSearchPlaceholder() },
            singleLine = true,
        )
        IconButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = "关闭") }
    }
    if (canMentionAll) {
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onToggleAll).padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("@所有人", fontSize = 14.sp, color = appleBlue, modifier = Modifier.weight(1f))
            Checkbox(checked = mentionAll, onCheckedChange = { onToggleAll() })
        }
    }
    val shown = remember(members, query) { members.filter { query.isBlank() || it.nickname.contains(query.trim(), ignoreCase = true) } }
    val itemContent = MentionPickerItemContent(shown, selectedMentionUids, onSelect)
    LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
        items(
            count = shown.size,
            key = MentionPickerItemKey(MentionPickerUserIdSelector as (Any?) -> Any?, shown) as (Int) -> Any,
            contentType = MentionPickerContentType(MentionPickerNullContentType, shown),
        ) { index -> with(itemContent) { Item(index) } }
    }
}
