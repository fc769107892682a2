/*
 * Renders the event list screen with two tabs: events near the user and the user's own events. It
 * reads every list, paging flag and loading flag from EventViewModel flows, and shows the
 * ViewModel's toast messages in a snackbar. Changing the tab runs an effect that either requests
 * location permission, finds the location and refreshes nearby events, or refreshes the user's own
 * events. The list pages by placing a footer item that calls loadMore when it is composed. The
 * helpers below map the backend's type, level and status codes to labels, colors and icons, and
 * format distances for the cards.
 */
package com.soldadex.app.ui.event

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.data.model.NearbyEvent
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.EmptyBox
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.components.LocationPermissionRationale
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleGreen
import com.soldadex.app.ui.theme.appleOrange
import com.soldadex.app.ui.theme.appleRed
import com.soldadex.app.ui.theme.appleSecondary
import com.soldadex.app.util.Constants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 周边事件列表页（附近 / 我的 两个 tab）
 * 顶部发布按钮 -> 发布页
 */
@Composable
fun EventListScreen(
    onBack: () -> Unit,
    onOpenDetail: (eventId: Long) -> Unit,
    onOpenPublish: () -> Unit,
    initialTab: String = "nearby",       // nearby / my
    viewModel: EventViewModel = viewModel()
) {
    // The permission launcher callback and the tab effect both hand this scope to
    // locateAndRefresh, so location work runs in coroutines that are cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Each flow is collected as Compose state, so a new value from the ViewModel recomposes the
    // screen with the latest lists and flags.
    val nearbyList by viewModel.list.collectAsState()
    val myList by viewModel.myEvents.collectAsState()
    val refreshing by viewModel.refreshing.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val hasMore by viewModel.hasMore.collectAsState()
    val myHasMore by viewModel.myHasMore.collectAsState()

    // The state is remembered without a key, so initialTab only sets the first tab; a later change
    // to the argument has no effect while this screen stays composed.
    var tab by remember { mutableStateOf(initialTab) }
    val snackbar = remember { SnackbarHostState() }

    // The key is Unit, so the collector starts once per visit to the screen. collectLatest cancels
    // handling of an earlier message when a newer toast arrives.
    LaunchedEffect(Unit) {
        viewModel.toast.collectLatest { showSnackbarMessage(it, snackbar, viewModel) }
    }

    // 附近事件权限申请
    var requestedOnce by remember { mutableStateOf(false) }
    // showRationale controls the permission explanation dialog at the bottom of this function.
    // locating is true while a location fetch is running, and the loading branch uses it.
    var showRationale by remember { mutableStateOf(false) }
    var locating by remember { mutableStateOf(false) }
    // Either location permission is enough: with coarse granted and fine denied, any() is still
    // true and the screen goes on to locate. If both are refused, the user is sent to the my tab.
    // requestedOnce stops the tab effect from opening the system prompt again on its own.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        requestedOnce = true
        if (permissions.values.any { it }) {
            locateAndRefresh(viewModel, scope, { locating = it }, { showRationale = true })
        } else tab = "my"   // 拒绝后引导去"我的"
    }

    // The effect is keyed on tab, so it runs again on every switch, including each return to
    // nearby.
    LaunchedEffect(tab) {
        if (tab == "nearby") {
            if (viewModel.hasLocationPermission()) {
                locateAndRefresh(viewModel, scope, { locating = it }, { showRationale = true })
            } else if (!requestedOnce) {
                // The system permission prompt opens automatically only the first time. After a
                // refusal, returning to nearby shows the rationale dialog instead, and the prompt
                // can then be reopened only from that dialog's confirm button.
                permissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            } else {
                showRationale = true
            }
        } else if (tab == "my") {
            // The my tab reloads its list each time it is selected, not only the first time.
            viewModel.refreshMy()
        }
    }

    val pageBg = MaterialTheme.colorScheme.background
    Scaffold(
        topBar = {
            AppleNavTopBar("周边事件", onBack) {
                // The publish button sits in the top bar on both tabs.
                IconButton(onClick = onOpenPublish) {
                    Icon(Icons.Default.Add, contentDescription = "发布事件")
                }
            }
        },
        snackbarHost = { TopSnackbarHost(snackbar) },
        containerColor = pageBg,
        contentWindowInsets = WindowInsets(0)
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues)
        ) {
            // tabs
            EventTabRow(tab) { tab = it }

            // 内容
            val visibleList = if (tab == "my") myList else nearbyList
            // The branch order matters. The spinner shows only while refreshing or locating and
            // the visible list is empty, so a refresh over existing items keeps the list on
            // screen. An empty list with no work in progress shows a tab-specific message.
            when {
                (refreshing || locating) && visibleList.isEmpty() -> {
                    LoadingBox(Modifier.fillMaxSize())
                }
                visibleList.isEmpty() -> {
                    EmptyBox(if (tab == "my") "你还没有发布事件，去发布第一条吧" else "附近暂无事件", Modifier.fillMaxSize())
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Items are keyed by eventId, and LazyColumn requires these keys to be
                        // unique within one list. The nearby tab also shows each card's distance.
                        items(visibleList, key = { it.eventId }) { ev ->
                            EventCard(
                                event = ev,
                                showDistance = tab == "nearby",
                                onClick = { onOpenDetail(ev.eventId) },
                                onLike = { viewModel.toggleLike(ev.eventId) }
                            )
                        }
                        // Each tab uses its own paging flag. When the visible tab has no more
                        // pages, no footer is added and loadMore is never triggered.
                        if (if (tab == "my") myHasMore else hasMore) {
                            item {
                                // The footer is composed only when scrolling reaches it, and this
                                // effect then asks the ViewModel for the next page of the current
                                // tab. The effect is keyed on Unit, so it fires again only when
                                // the footer item is composed anew.
                                LaunchedEffect(Unit) {
                                    viewModel.loadMore(tab)
                                }
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The footer row always stays in the list, but its spinner and
                                    // text appear only while loading is true.
                                    if (loading) {
                                        CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(16.dp))
                                        Spacer(Modifier.width(6.dp))
                                        Text("加载中...", color = appleSecondary, fontSize = 13.sp)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is drawn after the Scaffold, on top of it. Confirming reopens the system prompt,
    // whose result goes through the launcher callback above. Dismissing switches to the my tab at
    // once, which also runs the tab effect and refreshes the my list.
    if (showRationale) {
        LocationPermissionRationale(
            onConfirm = {
                showRationale = false
                permissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            },
            onDismiss = {
                showRationale = false
                tab = "my"   // pill 视觉立即切换
            }
        )
    }
}

/** 定位成功后按当前位置刷新附近事件 */
private fun locateAndRefresh(
    viewModel: EventViewModel,
    scope: CoroutineScope,
    onLocating: (Boolean) -> Unit,
    onNeedRationale: () -> Unit
) {
    // The location is fetched inside a coroutine, and locating is set true before the fetch and
    // false after it, so the loading branch covers the wait. When the fetch returns null, nothing
    // is refreshed and the list stays as it was.
    scope.launch {
        onLocating(true)
        val loc = viewModel.fetchCurrentLocation()
        onLocating(false)
        // The fetched latitude and longitude go to refreshNearby together with the fixed argument
        // 3000.
        if (loc != null) viewModel.refreshNearby(loc.lat, loc.lng, 3000)
    }
}

/**
 * The segmented control returns the selected key through onSelect. The caller stores that key in
 * tab, which triggers the tab effect.
 */
@Composable
private fun EventTabRow(selected: String, onSelect: (String) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // These keys must match the "nearby" and "my" strings that EventListScreen compares
        // against. Each option gets equal width through weight(1f).
        listOf("nearby" to "附近", "my" to "我的").forEach { (key, label) ->
            val active = selected == key
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(34.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (active) appleBlue else Color.Transparent)
                    .clickable { onSelect(key) },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    label,
                    fontSize = 14.sp,
                    fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                    color = if (active) Color.White else appleSecondary
                )
            }
        }
    }
}

/**
 * The whole card is clickable and opens the event. The like pill has its own click handler, which
 * takes touches on the pill itself.
 */
@Composable
internal fun EventCard(
    event: NearbyEvent,
    showDistance: Boolean,
    onClick: () -> Unit,
    onLike: () -> Unit
) {
    // Unknown type codes and any level other than 2 or 3 still produce a label and color, because
    // both mappings have an else branch.
    val typeMeta = eventTypeMeta(event.eventType)
    val levelMeta = eventLevelMeta(event.level)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(14.dp)
    ) {
        // 标题
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank title, including one made only of spaces, is shown as the placeholder text,
            // cut to a single line.
            Text(
                text = event.title.ifBlank { "（无标题）" },
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Status 1 shows no tag. Any other code shows one, so -1 shows the deleted tag, 0
            // shows the expired tag, and an unlisted code such as 2 shows the green valid tag.
            if (event.status != 1) {
                Spacer(Modifier.width(6.dp))
                StatusTag(status = event.status)
            }
        }
        Spacer(Modifier.height(8.dp))
        // 标签
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            TagChip(text = typeMeta.name, color = typeMeta.color, icon = typeMeta.icon)
            TagChip(text = levelMeta.name, color = levelMeta.color)
        }
        // 内容摘要
        if (event.content.isNotBlank()) {
            // The content summary is cut to two lines and is left out entirely when blank.
            Spacer(Modifier.height(8.dp))
            Text(
                event.content,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
                fontSize = 14.sp,
                lineHeight = 20.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        // 首图
        if (event.images.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            // Only the first image is used. When fullUrl returns null or an empty string, orEmpty
            // and the check below skip the image, but the spacer above has already been added.
            val url = Constants.fullUrl(event.images.first()).orEmpty()
            if (url.isNotEmpty()) {
                coil.compose.AsyncImage(
                    model = url,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop
                )
            }
        }
        // 底部：位置 + 浏览/点赞
        Spacer(Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Distance appears only on the nearby tab and only when it is positive, so 0 hides the
            // location row. formatDistance shows 850 as "850米" and 2345 as "2.3公里".
            if (showDistance && event.distance > 0) {
                Icon(Icons.Default.LocationOn, null, modifier = Modifier.size(14.dp), tint = appleSecondary)
                Spacer(Modifier.width(2.dp))
                Text(formatDistance(event.distance), fontSize = 12.sp, color = appleSecondary)
                Spacer(Modifier.width(12.dp))
            }
            Icon(Icons.Default.Visibility, null, modifier = Modifier.size(14.dp), tint = appleSecondary)
            Spacer(Modifier.width(2.dp))
            Text(event.viewCount.toString(), fontSize = 12.sp, color = appleSecondary)
            // The weighted spacer pushes the like pill to the right edge, whatever is shown on the
            // left.
            Spacer(Modifier.weight(1f))
            // 点赞
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .clickable(onClick = onLike)
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon and the count both turn green when likedByMe is true. The new state
                // appears only after the ViewModel publishes an updated event.
                Icon(
                    Icons.Default.ThumbUp,
                    "点赞",
                    modifier = Modifier.size(14.dp),
                    tint = if (event.likedByMe) appleGreen else appleSecondary
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    event.likeCount.toString(),
                    fontSize = 12.sp,
                    color = if (event.likedByMe) appleGreen else appleSecondary
                )
            }
        }
    }
}

/**
 * The chip background uses the label color at 12% alpha. The icon is optional, so level chips show
 * only text.
 */
@Composable
internal fun TagChip(text: String, color: Color, icon: androidx.compose.ui.graphics.vector.ImageVector? = null) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (icon != null) {
            Icon(icon, null, modifier = Modifier.size(12.dp), tint = color)
            Spacer(Modifier.width(3.dp))
        }
        Text(text, color = color, fontSize = 11.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
internal fun StatusTag(status: Int) {
    // Status -1 and 0 share the secondary color. Every other value falls through to the green
    // valid label.
    val (text, color) = when (status) {
        -1 -> "已删除" to appleSecondary
        0 -> "已过期" to appleSecondary
        else -> "有效" to appleGreen
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        Text(text, color = color, fontSize = 10.sp)
    }
}

/**
 * 后端事件类型名映射. Any unlisted type code falls back to "其他" with the secondary color.
 */
fun eventTypeMeta(type: Int): EventTypeMeta = when (type) {
    1 -> EventTypeMeta("交通", appleRed, Icons.Default.DirectionsCar)
    2 -> EventTypeMeta("天气", appleBlue, Icons.Default.Cloud)
    3 -> EventTypeMeta("道路", appleOrange, Icons.Default.Warning)
    4 -> EventTypeMeta("活动", appleGreen, Icons.Default.Celebration)
    5 -> EventTypeMeta("安全", appleRed, Icons.Default.Security)
    // This is the only type color given as a literal; the others come from the theme's named
    // colors.
    6 -> EventTypeMeta("求助", Color(0xFF8E44AD), Icons.Default.Help)
    else -> EventTypeMeta("其他", appleSecondary, Icons.Default.Category)
}

/**
 * Only codes 3 and 2 get their own label. Every other value, such as 1, 0 or a negative number,
 * shows as low with the secondary color.
 */
fun eventLevelMeta(level: Int): EventLevelMeta = when (level) {
    3 -> EventLevelMeta("高", appleRed)
    2 -> EventLevelMeta("中", appleOrange)
    else -> EventLevelMeta("低", appleSecondary)
}

/** 格式化距离（米或公里） */
fun formatDistance(distance: Int): String = if (distance < 1000) "${distance}米"
else String.format("%.1f公里", distance.toDouble() / 1000)
