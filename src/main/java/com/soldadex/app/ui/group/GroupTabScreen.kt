/*
 * Renders the community tab: a list of the user's communities, a collapsible section of other
 * communities, and a top bar whose location button matches the device position to a community.
 * GroupTabScreen reads its list, loading, toast and match state from GroupViewModel flows and its
 * unread counts from UnreadManager. It only calls view-model loaders, and the private composables
 * below receive plain values and callbacks. Data loads on first composition and on every resume. A
 * location tap goes through a permission check, then LocationHelper, then autoMatch, and toast
 * text travels from the view model into a local snackbar host before being cleared.
 */
package com.soldadex.app.ui.group

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.data.local.UnreadManager
import com.soldadex.app.data.model.GroupItem
import com.soldadex.app.data.model.MyGroupItem
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.Avatar
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleGreen
import com.soldadex.app.ui.theme.appleRed
import com.soldadex.app.ui.theme.appleSecondary
import com.soldadex.app.util.LocationHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 社区 Tab：我的社区列表（定位后当前社区置顶）+ "其他社区"折叠区。
 * 📍 定位后按经纬度调用 autoMatch 匹配当前社区。
 */
@Composable
fun GroupTabScreen(
    onOpenChat: (Long) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenEventList: () -> Unit = {},
    viewModel: GroupViewModel = viewModel(),
    onOpenHistory: () -> Unit = {},
) {
    val context = LocalContext.current
    // LocationHelper is remembered, so one instance built from the current context serves both the
    // permission callback and doAutoMatch across recompositions.
    val locationHelper = remember { LocationHelper(context) }
    // This scope is tied to the composable, so location lookups and snackbars launched in it are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // collectAsState turns each view-model flow into Compose state, so any new value recomposes
    // the screen.
    val myGroups by viewModel.myGroups.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val msg by viewModel.toast.collectAsState()
    // Unread counts come from the shared UnreadManager rather than the view model and are keyed by
    // group id. A group absent from the map shows no badge.
    val unreadMap by UnreadManager.unreadMap.collectAsState()
    val currentGroup by viewModel.currentGroup.collectAsState()
    // hasLocated gates both the pinning in sortedGroups and the 当前 tag, so while it is false a
    // non-null currentGroup has no visible effect.
    val hasLocated by viewModel.hasLocated.collectAsState()
    // 其他社区
    val otherGroups by viewModel.otherGroups.collectAsState()
    // otherLoading is kept separate from loading, so fetching other groups never brings up the
    // full-screen loader or spins the location icon.
    val otherLoading by viewModel.otherLoading.collectAsState()
    val currentGroupId = currentGroup?.groupId
    // 定位后当前社区排第一，其余保持原序
    val sortedGroups = remember(myGroups, currentGroupId, hasLocated) {
        if (!hasLocated || currentGroupId == null) myGroups
        else myGroups.firstOrNull { it.groupId == currentGroupId }?.let { current ->
            listOf(current) + myGroups.filter { it.groupId != currentGroupId }
        } ?: myGroups
    }
    // The host is remembered, so queued messages survive recomposition. The toast collector and
    // both location paths all show messages through this one host, which shows them one at a time.
    val snackbarHostState = remember { SnackbarHostState() }

    // 首次进入时拉取我的社区与其他社区
    LaunchedEffect(Unit) {
        // This runs once per entry into composition, not on recomposition, because the key is the
        // constant Unit.
        viewModel.loadMyGroups()
        viewModel.loadOtherGroups()
    }
    // 页面每次 RESUMED 时刷新我的社区
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the lifecycle owner, so the observer is re-registered if the owner
    // changes. Adding an observer to a lifecycle that is already resumed delivers ON_RESUME right
    // away, so loadMyGroups is also reached from here on first entry, not only when the user
    // returns from another screen.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.loadMyGroups()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops a screen that has left composition from still
        // triggering loads on later resumes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // "其他社区"区展开状态（用 remember，不持久化）
    var otherExpanded by remember { mutableStateOf(false) }

    // 位置权限请求
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // 授权后定位并匹配社区
            scope.launch {
                // This suspends until LocationHelper returns a position or null, and a null result
                // is treated as a failed fix.
                val loc = locationHelper.getCurrentLocation()
                if (loc != null) {
                    // Matching by latitude and longitude is done by the view model; the screen
                    // only reacts through currentGroup and hasLocated.
                    viewModel.autoMatch(loc.lat, loc.lng)
                } else {
                    // On a failed fix the list is still refreshed before the snackbar appears, so
                    // current data shows even without a match. showSnackbar suspends until the
                    // message is dismissed.
                    viewModel.loadMyGroups()
                    snackbarHostState.showSnackbar("定位失败，请确认已开启 GPS 或网络定位后重试")
                }
            }
        } else {
            // Denial only shows a message and nothing is retried. The next tap on the location
            // button goes through doAutoMatch's permission check again.
            scope.launch {
                snackbarHostState.showSnackbar("权限被拒绝，请前往系统设置开启")
            }
        }
    }

    LaunchedEffect(Unit) {
        // collectLatest cancels a snackbar still on screen when a newer toast arrives, so only the
        // latest message is waited on. Null values mean there is nothing to show and are skipped.
        viewModel.toast.collectLatest { m ->
            if (m != null) {
                snackbarHostState.showSnackbar(m)
                // toastShown runs only after showSnackbar returns, so a message stays set in the
                // view model for as long as it is displayed.
                viewModel.toastShown()
            }
        }
    }

    // 📍 点击：有权限 → 按经纬度匹配社区
    //        未授权 → 弹系统权限框
    fun doAutoMatch() {
        // This is the same sequence as the permission callback, reached directly when permission
        // is already held. The two paths must stay in step, since either one can produce the
        // match.
        if (locationHelper.hasPermission()) {
            scope.launch {
                val loc = locationHelper.getCurrentLocation()
                if (loc != null) {
                    viewModel.autoMatch(loc.lat, loc.lng)
                } else {
                    viewModel.loadMyGroups()
                    snackbarHostState.showSnackbar("定位失败，请确认已开启 GPS 或网络定位后重试")
                }
            }
        } else {
            // Only fine location is requested. The result arrives in locationPermissionLauncher's
            // callback, which then performs the lookup.
            locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    // The top bar's locating flag is the view model's loading state, so the icon spins whenever
    // loading is true, whichever call set it. WindowInsets(0) keeps Scaffold from adding system
    // bar insets, so padding reflects only the top bar.
    Scaffold(
        topBar = { TopAppBarRow(onOpenSearch, { doAutoMatch() }, onOpenEventList, loading, onOpenHistory) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0),
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The full-screen loader shows only while nothing is listed yet. Later refreshes keep
            // the existing list visible instead of blanking it.
            if (loading && myGroups.isEmpty()) {
                LoadingBox()
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // 我的社区列表 → 当前社区排第一
                    items(sortedGroups) { group ->
                        MyGroupCard(
                            group = group,
                            unreadCount = unreadMap[group.groupId] ?: 0,
                            isCurrent = hasLocated && group.groupId == currentGroup?.groupId,
                            onClick = { onOpenChat(group.groupId) },
                        )
                    }
                    // "其他社区"折叠头
                    item {
                        // The header is always present, even with zero other groups, so the
                        // section can still be opened to trigger a reload.
                        OtherGroupsHeader(
                            count = otherGroups.size,
                            expanded = otherExpanded,
                            loading = otherLoading,
                            onClick = {
                                otherExpanded = !otherExpanded
                                if (otherExpanded && otherGroups.isEmpty()) {
                                    // A reload happens only on expand with an empty list, for
                                    // example after a first load that returned nothing.
                                    // Collapsing, or expanding a filled list, never refetches.
                                    viewModel.loadOtherGroups()
                                }
                            },
                        )
                    }
                    // While collapsed, no other-group items are emitted at all, so they add
                    // nothing to the lazy list.
                    if (otherExpanded) {
                        items(otherGroups) { group ->
                            OtherGroupCard(group = group, onJoin = { viewModel.joinGroup(group.groupId) {} })
                        }
                    }
                }
            }
            // The host is placed last in the Box so it draws above the list, anchored at the top
            // centre.
            SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.TopCenter))
        }
    }
}

/**
 * 解析"名称(括号部分)"格式：返回 (完整名称, 括号内部分)，不匹配时括号部分为空。
 */
private fun parseGroupName(fullName: String): Pair<String, String> {
    // 显示用完整名称；第二项为括号内部分或空串
    val regex = Regex("^(.+?)\\((.+?)\\)$")
    // matchEntire requires the whole name to fit: text, an ASCII '(', inner text, and an ASCII ')'
    // at the very end. Example: "Sunny Park(East)" gives ("Sunny Park(East)", "East"). "Sunny
    // Park", or a name using full-width brackets, gives (name, "").
    val m = regex.matchEntire(fullName)
    // The first element is always the unmodified input, so callers that take only the first part
    // get the name exactly as stored.
    return if (m != null) fullName to m.groupValues[2] else fullName to ""
}

// ════════ 顶部导航栏（iOS 风格） ════════
@Composable
private fun TopAppBarRow(
    onSearch: () -> Unit,
    onLocate: () -> Unit,
    onOpenEventList: () -> Unit,
    locating: Boolean,
    onOpenHistory: () -> Unit,
) {
    // 右侧操作：历史社区 / 事件列表 / 搜索 / 定位
    AppleNavTopBar(
        title = "社区",
        onBack = null,
    ) {
        // 历史社区
        IconButton(onClick = onOpenHistory) {
            Icon(Icons.Default.History, contentDescription = "历史社区", modifier = Modifier.size(22.dp))
        }
        // 事件列表（日历图标）
        IconButton(onClick = onOpenEventList) {
            Icon(
                imageVector = Icons.Default.DateRange,
                contentDescription = "事件列表",
                modifier = Modifier.size(22.dp),
            )
        }
        // 搜索
        IconButton(onClick = onSearch) {
            Icon(Icons.Default.Search, null, modifier = Modifier.size(22.dp))
        }
        // 定位（定位中图标旋转）
        IconButton(onClick = onLocate) {
            // The transition runs regardless of locating; only the modifier below decides whether
            // the angle is applied.
            val infinite = androidx.compose.animation.core.rememberInfiniteTransition(label = "locate")
            // The angle goes from 0 to 360 degrees linearly over 2500 ms and jumps back to 0 on
            // restart, giving one full turn every 2.5 s.
            val rot by infinite.animateFloat(
                initialValue = 0f, targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    tween(2500, easing = androidx.compose.animation.core.LinearEasing),
                    androidx.compose.animation.core.RepeatMode.Restart,
                ),
                label = "locateRotate",
            )
            // While locating is false the icon gets a plain size modifier, so it snaps back
            // upright instead of freezing mid-turn.
            Icon(
                imageVector = Icons.Default.LocationOn,
                contentDescription = "定位到我的位置",
                modifier = if (locating) Modifier.size(22.dp).rotate(rot) else Modifier.size(22.dp),
            )
        }
    }
}

// ════════ 我的社区卡片（圆角卡片） ════════
@Composable
internal fun MyGroupCard(group: MyGroupItem, unreadCount: Int, isCurrent: Boolean, onClick: () -> Unit) {
    // groupType 2 is the only value that adds the 官方 tag.
    val official = group.groupType == 2
    // The parse is remembered per groupName, so the regex runs again only when the name changes.
    // Only the full name is taken from the result.
    val (fullName, _) = remember(group.groupName) { parseGroupName(group.groupName) }
    // 显示完整名称

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 左：头像（44×44，圆角 10）+ 消息未读角标
        Box(modifier = Modifier.size(44.dp)) {
            // A blank logo string falls back to a tinted tile showing the name's first character.
            if (group.logo.isNotBlank()) {
                Avatar(group.logo, 44, shape = RoundedCornerShape(10.dp))
            } else {
                // An empty name has no first character, so '#' is shown instead.
                val initial = fullName.firstOrNull()?.toString() ?: "#"
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(appleBlue.copy(alpha = 0.12f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = initial, color = appleBlue, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            }
            // 未读角标（右上角）
            if (unreadCount > 0) {
                // The 18 dp badge is aligned to the avatar's top-right corner and offset 4 dp out
                // and up, so it overhangs the corner.
                Box(
                    modifier = Modifier.align(Alignment.TopEnd)
                        .offset(x = 4.dp, y = (-4).dp)
                        .size(18.dp)
                        .clip(CircleShape).background(appleRed),
                    contentAlignment = Alignment.Center,
                ) {
                    // Counts above 99 collapse to "99+" to fit the 18 dp circle: 150 shows 99+ and
                    // 7 shows 7. Zero or negative counts never reach here because of the check
                    // above.
                    Text(
                        text = if (unreadCount > 99) "99+" else "$unreadCount",
                        color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold,
                    )
                }
            }
        }

        Spacer(Modifier.width(12.dp))

        // 右：完整名称 + Lv + 官方 + 人数
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the name take the remaining width and ellipsize, so the Lv and
                // 官方 tags always stay visible.
                Text(
                    text = fullName,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(6.dp))
                // Level 标签（蓝底白字）
                Text(
                    text = "Lv.${group.level}",
                    fontSize = 10.sp,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(appleBlue)
                        .padding(horizontal = 5.dp, vertical = 1.dp),
                )
                if (official) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "官方",
                        fontSize = 10.sp,
                        color = appleBlue,
                        maxLines = 1,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(appleBlue.copy(alpha = 0.1f))
                            .padding(horizontal = 5.dp, vertical = 1.dp),
                    )
                }
            }
            Spacer(Modifier.height(3.dp))
            // Blank parts are dropped before joining. For example, province "Guangdong", a blank
            // city and district "Tianhe" give "Guangdong Tianhe", while all-blank parts give an
            // empty string.
            val placeLabel = listOf(group.province, group.city, group.district)
                .filter { it.isNotBlank() }.joinToString(" ")
            // 人数 + 地点 + "当前" 标签
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "${group.memberCount} 人",
                    fontSize = 12.sp,
                    color = appleSecondary,
                )
                // With no place, the dot separator is left out too, leaving just the member count.
                if (placeLabel.isNotBlank()) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "· $placeLabel",
                        fontSize = 12.sp,
                        color = appleSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // isCurrent already includes hasLocated, so this tag appears only on the card that
                // sortedGroups pinned first after a match.
                if (isCurrent) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "当前",
                        fontSize = 10.sp,
                        color = Color.White,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(appleGreen)
                            .padding(horizontal = 5.dp, vertical = 1.dp),
                    )
                }
            }
        }
        // A plain text chevron, not an icon, marks the row as tappable.
        Text(text = "›", fontSize = 18.sp, color = appleSecondary)
    }
}

// ════════ "其他社区"折叠区 ════════
/**
 * "其他社区"折叠头：标题 + 数量（加载中显示进度圈）+ 展开/收起箭头。
 */
@Composable
private fun OtherGroupsHeader(
    count: Int,
    expanded: Boolean,
    loading: Boolean,
    onClick: () -> Unit,
) {
    // The whole row is the click target. The parent owns the expanded state and decides whether to
    // reload.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "其他社区",
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(Modifier.width(6.dp))
        // While loading, the spinner replaces the count rather than sitting beside it, so a stale
        // count is not shown during a fetch.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                color = appleSecondary,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = count.toString(),
                fontSize = 12.sp,
                color = appleSecondary,
            )
        }
        // The weighted spacer pushes the arrow to the far end of the row.
        Spacer(Modifier.weight(1f))
        // The arrow and its description follow expanded: up with 收起 when open, down with 展开 when
        // closed.
        Icon(
            imageVector = if (expanded) Icons.Default.KeyboardArrowUp
                          else Icons.Default.KeyboardArrowDown,
            contentDescription = if (expanded) "收起" else "展开",
            modifier = Modifier.size(20.dp),
            tint = appleSecondary,
        )
    }
}

/**
 * "其他社区"列表项（对应一个可加入的社区）。
 * 样式同"我的社区"卡片，无未读角标与"当前"标签，右侧显示"加入"。
 */
@Composable
internal fun OtherGroupCard(
    group: GroupItem,
    onJoin: () -> Unit,
) {
    // The same rules as in MyGroupCard apply: type 2 marks 官方, and the remembered parse keeps only
    // the full name.
    val official = group.groupType == 2
    val (fullName, _) = remember(group.groupName) { parseGroupName(group.groupName) }

    // The whole row, including the 加入 label, calls onJoin. GroupTabScreen passes
    // joinGroup(group.groupId) for it, which moves the group into my groups.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onJoin)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 左：头像
        if (group.logo.isNotBlank()) {
            // Unlike MyGroupCard, the avatar is not wrapped in a Box, since there is no badge to
            // overlay.
            Avatar(group.logo, 44, shape = RoundedCornerShape(10.dp))
        } else {
            val initial = fullName.firstOrNull()?.toString() ?: "#"
            Box(
                modifier = Modifier.size(44.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(appleBlue.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = initial, color = appleBlue, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.width(12.dp))

        // 右：完整名称 + Lv + 官方 + 人数/地点
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = fullName,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = "Lv.${group.level}",
                    fontSize = 10.sp,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(appleBlue)
                        .padding(horizontal = 5.dp, vertical = 1.dp),
                )
                if (official) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "官方",
                        fontSize = 10.sp,
                        color = appleBlue,
                        maxLines = 1,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(appleBlue.copy(alpha = 0.1f))
                            .padding(horizontal = 5.dp, vertical = 1.dp),
                    )
                }
            }
            Spacer(Modifier.height(3.dp))
            // Place parts are joined the same way as in MyGroupCard. There is no 当前 tag here,
            // because these groups never take part in the location pinning.
            val placeLabel = listOf(group.province, group.city, group.district)
                .filter { it.isNotBlank() }.joinToString(" ")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "${group.memberCount} 人",
                    fontSize = 12.sp,
                    color = appleSecondary,
                )
                if (placeLabel.isNotBlank()) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "· $placeLabel",
                        fontSize = 12.sp,
                        color = appleSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }

        // 右侧："加入" + 箭头
        Text(
            text = "加入",
            fontSize = 13.sp,
            color = appleBlue,
            fontWeight = FontWeight.Medium,
        )
        Spacer(Modifier.width(2.dp))
        // The arrow is AutoMirrored, so it points the other way in right-to-left layouts.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = "加入",
            modifier = Modifier.size(16.dp),
            tint = appleBlue,
        )
    }
}
