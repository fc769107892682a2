/*
 * Builds the group tab's lazy list rows: a heading, then the joined groups or an empty note, then
 * a tappable header for nearby groups, then, when that section is expanded, a spinner, an empty
 * note or the nearby group cards. The caller passes Compose State holders rather than plain
 * values, so each row reads .value when it is built and Compose tracks those reads. otherExpanded
 * is the only mutable state here: the header flips it, and the nearby rows are added only while it
 * is true. Tapping a nearby card opens a chat if checkAlreadyJoined finds a match, and otherwise
 * asks the view model to join.
 */
package com.soldadex.app.ui.group

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.soldadex.app.data.model.CurrentGroup
import com.soldadex.app.data.model.GroupItem
import com.soldadex.app.data.model.MyGroupItem
import com.soldadex.app.ui.theme.appleGray5

/**
 * Implements (LazyListScope) -> Unit, so an instance can be passed wherever a LazyColumn content
 * lambda is expected; sortedMyGroups is a plain list, so its order comes from the caller.
 */
internal class GroupTabScreenLazyColumnContent(
    private val sortedMyGroups: List<MyGroupItem>,
    private val onOpenChat: (Long) -> Unit,
    private val unreadMap: State<Map<Long, Int>>,
    private val hasLocated: State<Boolean>,
    private val currentGroup: State<CurrentGroup>,
    private val otherGroups: State<List<GroupItem>>,
    private val otherExpanded: MutableState<Boolean>,
    private val otherLoading: State<Boolean>,
    private val viewModel: GroupViewModel,
) : (LazyListScope) -> Unit {
    /**
     * Items are added in a fixed order, and the empty and loading branches each add a single
     * placeholder item, so a section never shows a placeholder next to its cards.
     */
    override fun invoke(scope: LazyListScope) {
        with(scope) {
            // 我的社区标题
            item {
                Text(
                    text = "我的社区",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }

            // 已加入的群列表
            if (sortedMyGroups.isEmpty()) {
                item {
                    Box(Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) {
                        Text("暂无已加入的社区", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            } else {
                // The raw Long groupId is the key, so a card's remembered state follows its group
                // when the sorted order changes.
                items(
                    items = sortedMyGroups,
                    key = { it.groupId },
                ) { group ->
                    MyGroupCard(
                        group = group,
                        onClick = { onOpenChat(group.groupId) },
                        unreadCount = unreadMap.value[group.groupId] ?: group.unreadCount,
                        isCurrent = hasLocated.value && group.groupId == currentGroup.value.groupId,
                    )
                }
            }

            // 附近共享标题栏（可点击展开/折叠）
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(appleGray5)
                        .clickable { otherExpanded.value = !otherExpanded.value }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // 附近共享文字
                    Text(
                        text = "附近共享 (${otherGroups.value.size})",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )

                    // 右侧箭头
                    Icon(
                        imageVector = if (otherExpanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                        contentDescription = if (otherExpanded.value) "收起" else "展开",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // 可加入区域（展开时显示附近共享内容）
            if (otherExpanded.value) {
                // The spinner shows only while loading with nothing loaded yet; during a reload
                // the existing cards stay on screen instead of being swapped for a spinner.
                if (otherLoading.value && otherGroups.value.isEmpty()) {
                    item {
                        Box(Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp))
                        }
                    }
                } else if (otherGroups.value.isEmpty()) {
                    // Reached only when loading has finished and the list is still empty.
                    item {
                        Box(Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) {
                            Text("附近暂无可加入的社区", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                } else {
                    // Ids, as text apart from the Long keys above, serve as keys: two nearby
                    // groups may share a name, and a repeated key would make LazyColumn throw.
                    items(
                        items = otherGroups.value,
                        key = { "other${it.groupId}" },
                    ) { group ->
                        OtherGroupCard(
                            group = group,
                            onJoin = {
                                // 点击：已加入则进入，未加入则申请加入
                                val existing = viewModel.checkAlreadyJoined(group)
                                if (existing != null) {
                                    // The chat opened uses the id of the entry returned by
                                    // checkAlreadyJoined, which need not be the nearby card's id.
                                    onOpenChat(existing.groupId)
                                } else {
                                    // The nearby group's id is what the join sends.
                                    viewModel.joinGroup(
                                        groupId = group.groupId,
                                        onSuccess = {},
                                    )
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}
