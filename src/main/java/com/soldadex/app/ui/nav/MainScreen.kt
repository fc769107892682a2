/*
 * Builds the main screen: a four-tab bottom bar over a NavHost, plus app-wide dialogs, snackbars
 * and a locating overlay. On first composition it shows any pending auth toast. It then either
 * locates and auto-joins a nearby group or asks for location permission first, loads regions and
 * may prompt about notifications. A process-lifecycle observer marks the app as foreground or
 * background, and each return to the foreground reconnects MQTT if it is down and locates again.
 * doAutoMatchAndJoin is the one path for locating: it switches the locating state that drives the
 * overlay and hands coordinates to GroupViewModel. MQTT connection errors flow into the same
 * snackbar host, and dialog visibility lives in local Compose state except for the leader notice,
 * which comes from GroupViewModel.
 */
package com.soldadex.app.ui.nav

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.soldadex.app.R
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.remote.MqttManager
import com.soldadex.app.ui.auth.AuthViewModel
import com.soldadex.app.ui.components.LocationPermissionRationale
import com.soldadex.app.ui.group.GroupViewModel
import com.soldadex.app.ui.profile.ProfileViewModel
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.util.AppForegroundState
import com.soldadex.app.util.LocationHelper
import com.soldadex.app.util.NotificationHelper
import kotlinx.coroutines.launch

/**
 * A confirm-only dialog: tapping outside, back and the single button all call onDismiss, so the
 * caller decides when it disappears.
 */
@Composable
internal fun LeaderAppointmentDialog(
    message: String,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("社长任命通知", fontWeight = FontWeight.Bold) },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("我知道了") }
        }
    )
}

@Composable
internal fun RequestNotificationPermission() {
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip both the
    // request and the dialog.
    if (Build.VERSION.SDK_INT < 33) return

    val context = LocalContext.current
    // Held with remember rather than rememberSaveable, so it survives recomposition but resets
    // when this composable leaves composition or the activity is recreated.
    var promptedThisSession by remember { mutableStateOf(false) }
    var showDisabledDialog by remember { mutableStateOf(false) }
    // The result callback is empty, so the outcome of the system request leads to nothing further
    // here.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once per entry into composition, and this flag is set before
        // any check, so the prompt happens at most once while the state lives.
        if (promptedThisSession) return@LaunchedEffect
        promptedThisSession = true

        val hasPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        val enabled = NotificationManagerCompat.from(context).areNotificationsEnabled()

        // Four cases: granted and enabled does nothing; granted but switched off in settings shows
        // the dialog, since a permission request cannot turn it back on; not granted launches the
        // system request whatever the enabled flag says.
        if (hasPermission && enabled) return@LaunchedEffect

        if (hasPermission) {
            showDisabledDialog = true
        } else {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Every way out of the dialog clears the flag, and only the confirm button also opens the
    // settings page.
    if (showDisabledDialog) {
        AlertDialog(
            onDismissRequest = { showDisabledDialog = false },
            title = { Text("开启消息通知", fontWeight = FontWeight.Bold) },
            text = { Text("检测到消息通知已被关闭，新消息将无法及时提醒。是否前往设置开启通知？") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDisabledDialog = false
                        openAppNotificationSettings(context)
                    }
                ) { Text("去设置", color = appleBlue) }
            },
            dismissButton = {
                TextButton(onClick = { showDisabledDialog = false }) { Text("暂不") }
            }
        )
    }
}

private fun openAppNotificationSettings(context: Context) {
    // Targets the system notification page for this app's package; FLAG_ACTIVITY_NEW_TASK lets
    // startActivity work when context is not an Activity.
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
        putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}

@Composable
fun MainScreen(
    authViewModel: AuthViewModel,
    profileViewModel: ProfileViewModel,
    groupViewModel: GroupViewModel,
    onOpenChat: (Long) -> Unit,
    onOpenProfileEdit: () -> Unit,
    onOpenGroupSearch: () -> Unit,
    onOpenMomentPublish: () -> Unit,
    onOpenMomentDetail: (Long) -> Unit,
    onOpenMomentUser: (Long) -> Unit,
    onOpenMyMoments: () -> Unit,
    onOpenFollowingMoments: () -> Unit,
    onOpenFollowList: (type: String) -> Unit,
    onOpenTagSquare: () -> Unit,
    onOpenEventList: (tab: String) -> Unit,
    onOpenNoticeList: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenGroupHistory: () -> Unit = {}
) {
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // currentRoute is null until the NavHost has its first back stack entry, so no tab is selected
    // in that state.
    val currentRoute = navBackStackEntry?.destination?.route

    val context = LocalContext.current
    // Remembered so that one LocationHelper serves the startup effect, the permission callback and
    // the lifecycle observer.
    val locationHelper = remember { LocationHelper(context) }
    val coroutineScope = rememberCoroutineScope()

    // Snackbar
    val connectionError by MqttManager.connectionError.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the error value. showSnackbar suspends until the snackbar goes away, and then the
    // error is cleared, which restarts this effect with null and does nothing. A new error
    // arriving mid-show cancels the old run and shows the new one. A blank message is neither
    // shown nor cleared.
    LaunchedEffect(connectionError) {
        connectionError?.let { msg ->
            if (msg.isNotBlank()) {
                snackbarHostState.showSnackbar(msg)
                MqttManager.clearConnectionError()
            }
        }
    }
    // Registering lands here at once, so its "注册成功" shows here, once, and is cleared first.
    LaunchedEffect(Unit) {
        // Reads the current value once instead of collecting it, so a toast set after this screen
        // appears is not shown here.
        authViewModel.toast.value?.let { msg ->
            authViewModel.toastShown()
            snackbarHostState.showSnackbar(msg)
        }
    }

    // 定位权限说明弹窗
    var showLocationRationale by remember { mutableStateOf(false) }
    // Kept as a MutableState object, not a delegate, because doAutoMatchAndJoin must be given the
    // state itself to switch the overlay on and off.
    val locating = remember { mutableStateOf(false) }
    // 标记是否已执行过自动加群逻辑（防止 LaunchedEffect 重复触发）
    var hasAutoMatched by rememberSaveable { mutableStateOf(false) }

    // 后台→前台定位标记（ProcessLifecycleOwner 检测）
    var lastPausedAt by rememberSaveable { mutableStateOf(0L) }

    // 通知未开启弹窗
    var showNotificationDisabledDialog by remember { mutableStateOf(false) }

    // 自动定位的权限请求
    val autoPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        val granted = results.values.any { it }
        // Either fine or coarse location being granted counts. For example, fine denied with
        // coarse granted gives granted=true and still starts locating.
        Log.i("MainScreen", "权限请求回调: granted=$granted, result=$results")
        if (granted) {
            coroutineScope.launch {
                doAutoMatchAndJoin(locationHelper, snackbarHostState, groupViewModel, locating)
            }
        } else {
            coroutineScope.launch {
                snackbarHostState.showSnackbar("定位权限未授予，请在系统设置中开启")
            }
        }
    }

    // ── 启动时自动加群 ──
    LaunchedEffect(Unit) {
        // hasAutoMatched is saved across activity recreation, so when this effect re-runs after
        // recreation it stops here instead of locating again.
        if (hasAutoMatched) {
            Log.i("MainScreen", "LaunchedEffect(Unit): 已自动定位过，跳过")
            return@LaunchedEffect
        }
        // Set before anything suspends, so even a run that is cancelled mid-locate counts as done.
        hasAutoMatched = true

        val hasPerm = locationHelper.hasPermission()
        Log.i("MainScreen", "LaunchedEffect(Unit): 自动加群流程开始，hasPermission=$hasPerm")
        // doAutoMatchAndJoin is awaited here, so loadRegions and the notification check run only
        // after locating ends. On the rationale path they run at once.
        if (hasPerm) {
            // 已有权限，直接定位
            doAutoMatchAndJoin(locationHelper, snackbarHostState, groupViewModel, locating)
        } else {
            // 没有权限 → 弹出说明
            Log.i("MainScreen", "LaunchedEffect(Unit): 无定位权限，显示权限说明弹窗")
            showLocationRationale = true
        }
        groupViewModel.loadRegions()

        // 通知未开启检测
        if (NotificationHelper.shouldPromptEnableNotification(context)) {
            showNotificationDisabledDialog = true
        }
    }

    // 监听 App 前后台切换
    val lifecycleOwner = ProcessLifecycleOwner.get()
    // Observes the process lifecycle, which follows the app as a whole rather than a single
    // activity. Adding the observer replays events up to the current state, so an ON_RESUME
    // arrives at once. lastPausedAt is 0 at that point, so that resume does nothing and the
    // startup effect alone handles the first locate.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    // A non-zero value records that the app really went to the background;
                    // ON_RESUME checks it and resets it.
                    lastPausedAt = System.currentTimeMillis()
                    Log.i("MainScreen", "ProcessLifecycle ON_PAUSE: App进入后台, lastPausedAt=$lastPausedAt")
                    AppForegroundState.setForeground(false)
                }
                Lifecycle.Event.ON_RESUME -> {
                    Log.i("MainScreen", "ProcessLifecycle ON_RESUME: lastPausedAt=$lastPausedAt")
                    if (lastPausedAt > 0L) {
                        // Reset first so that one trip to the background triggers at most one
                        // reconnect and one locate.
                        lastPausedAt = 0L
                        AppForegroundState.setForeground(true)
                        // 后台→前台：强制重连 MQTT（如果已断开）
                        val uid = SessionManager.userId
                        val token = SessionManager.mqttToken
                        // A zero userId or an empty token means there is no usable session, so no
                        // reconnect is tried; a client that is already connected is left alone.
                        if (uid != 0L && token.isNotEmpty() && !MqttManager.connected) {
                            Log.i("MainScreen", "ProcessLifecycle ON_RESUME: 后台→前台，MQTT 断开，强制重连")
                            MqttManager.forceReconnect(uid, token)
                        }
                        // Locates only when permission is already held, so returning to the
                        // foreground never opens the rationale or a permission request.
                        if (locationHelper.hasPermission()) {
                            Log.i("MainScreen", "ProcessLifecycle ON_RESUME: 后台→前台触发定位")
                            coroutineScope.launch {
                                doAutoMatchAndJoin(locationHelper, snackbarHostState, groupViewModel, locating)
                            }
                        }
                    }
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops lifecycle events from reaching this screen's
        // state once MainScreen leaves composition.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // 权限说明弹窗
    if (showLocationRationale) {
        // Confirm requests fine and coarse location together, and the launcher callback above
        // decides what happens next. Dismiss only shows a snackbar through
        // showLocationPermissionNeeded.
        LocationPermissionRationale(
            onConfirm = {
                showLocationRationale = false
                autoPermissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            },
            onDismiss = {
                showLocationRationale = false
                coroutineScope.launch { showLocationPermissionNeeded(snackbarHostState) }
            }
        )
    }

    // 群主委任通知弹窗
    val leaderAppointNotice by groupViewModel.leaderAppointNotice.collectAsState()
    // Shown whenever the flow holds a notice. Both an outside tap and the button call
    // clearLeaderAppointNotice, and the dialog stays until the flow's value becomes null.
    leaderAppointNotice?.let { notice ->
        AlertDialog(
            onDismissRequest = { groupViewModel.clearLeaderAppointNotice() },
            title = { Text("群主委任通知") },
            text = { Text(notice) },
            confirmButton = {
                TextButton(onClick = { groupViewModel.clearLeaderAppointNotice() }) {
                    Text("知道了")
                }
            }
        )
    }

    // 通知未开启提醒弹窗
    if (showNotificationDisabledDialog) {
        // Every exit, including an outside tap, hides the dialog and calls
        // markPromptedNotification, and only the confirm button then opens notification settings.
        AlertDialog(
            onDismissRequest = {
                showNotificationDisabledDialog = false
                NotificationHelper.markPromptedNotification(context)
            },
            title = { Text("开启通知") },
            text = { Text("检测到您的版本可能未开启通知，是否需要开启？") },
            confirmButton = {
                TextButton(onClick = {
                    showNotificationDisabledDialog = false
                    NotificationHelper.markPromptedNotification(context)
                    NotificationHelper.openNotificationSettings(context)
                }) {
                    Text("马上去")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showNotificationDisabledDialog = false
                    NotificationHelper.markPromptedNotification(context)
                }) {
                    Text("稍后")
                }
            }
        )
    }

    // The bar and the scaffold both use zero window insets, so innerPadding covers only the 56dp
    // bar and no system bar spacing is added here.
    Scaffold(
        bottomBar = {
            NavigationBar(
                modifier = Modifier.height(56.dp),
                windowInsets = WindowInsets(0, 0, 0, 0)
            ) {
                // Tabs follow tabItems in list order, and a tab shows as selected only when its
                // route equals currentRoute exactly.
                tabItems.forEach { tab ->
                    NavigationBarItem(
                        icon = {
                            Icon(
                                painter = painterResource(id = tab.iconRes),
                                contentDescription = tab.label,
                                modifier = Modifier.size(24.dp)
                            )
                        },
                        label = { Text(tab.label) },
                        selected = currentRoute == tab.route,
                        onClick = {
                            navController.navigate(tab.route) {
                                // Pops back to the start destination and saves the state of the
                                // popped tabs, so the back stack holds the start tab plus at most
                                // the chosen one. launchSingleTop stops a re-tap from stacking a
                                // second copy, and restoreState brings back a tab's saved screen
                                // state.
                                popUpTo(navController.graph.findStartDestination().id) {
                                    saveState = true
                                }
                                launchSingleTop = true
                                restoreState = true
                            }
                        }
                    )
                }
            }
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding)) {
            // startDestination must equal a registered route. tab_group is also the first tabItems
            // route, so that tab shows as selected at launch.
            NavHost(
                navController = navController,
                startDestination = "tab_group",
                modifier = Modifier.fillMaxSize()
            ) {
                // MainNavGraph returns a function, which is invoked here with this NavGraphBuilder
                // to register the destinations.
                MainNavGraph(
                    onOpenChat = onOpenChat,
                    onOpenGroupSearch = onOpenGroupSearch,
                    onOpenEventList = onOpenEventList,
                    groupViewModel = groupViewModel,
                    onOpenMomentPublish = onOpenMomentPublish,
                    onOpenMomentDetail = onOpenMomentDetail,
                    onOpenMomentUser = onOpenMomentUser,
                    onOpenTagSquare = onOpenTagSquare,
                    authViewModel = authViewModel,
                    profileViewModel = profileViewModel,
                    onOpenProfileEdit = onOpenProfileEdit,
                    onOpenMyMoments = onOpenMyMoments,
                    onOpenFollowingMoments = onOpenFollowingMoments,
                    onOpenFollowList = onOpenFollowList,
                    onOpenNoticeList = onOpenNoticeList,
                    onOpenAbout = onOpenAbout,
                    onOpenGroupHistory = onOpenGroupHistory
                )(this)
            }

            // SnackBar 提示
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // 定位中遮罩
            if (locating.value) {
                // Placed last in the Box, so it covers both the NavHost and the snackbar host. It
                // appears while locating.value is true, which doAutoMatchAndJoin controls.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.35f)),
                    contentAlignment = Alignment.Center
                ) {
                    androidx.compose.foundation.layout.Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(40.dp),
                            color = Color.White,
                            strokeWidth = 3.dp
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            "正在搜索附近的社区…",
                            color = Color.White,
                            fontSize = 14.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * 已有权限时：定位 + 自动加群
 */
internal suspend fun doAutoMatchAndJoin(
    locationHelper: LocationHelper,
    snackbarHostState: SnackbarHostState,
    groupViewModel: GroupViewModel,
    isLocatingState: MutableState<Boolean>
) {
    // Returns early, without showing the overlay, when system location is off. In that case the
    // snackbar call suspends until the snackbar is dismissed or times out.
    Log.i("MainScreen", "doAutoMatchAndJoin: 开始定位")
    if (!locationHelper.isLocationEnabled()) {
        Log.w("MainScreen", "doAutoMatchAndJoin: 系统定位服务未开启")
        snackbarHostState.showSnackbar("系统定位服务未开启，请到系统设置中开启定位后重试")
        return
    }
    // The overlay turns on here, and the finally block turns it off even if locating throws or the
    // coroutine is cancelled. The failure snackbar is shown inside the try, so the overlay stays
    // up until that snackbar is gone.
    isLocatingState.value = true
    try {
        val location = locationHelper.getCurrentLocation()
        // A null location means no fix. Both view model calls get the same coordinates,
        // loadCurrentGroup first and then autoMatch.
        if (location != null) {
            Log.i("MainScreen", "doAutoMatchAndJoin: 定位成功 lat=${location.lat}, lng=${location.lng}，开始加群")
            groupViewModel.loadCurrentGroup(location.lat, location.lng)
            groupViewModel.autoMatch(location.lat, location.lng)
        } else {
            Log.w("MainScreen", "doAutoMatchAndJoin: 定位失败")
            snackbarHostState.showSnackbar("定位失败，请确认已开启 GPS/网络定位后到社区页面右上角重试")
        }
    } finally {
        isLocatingState.value = false
    }
}

/**
 * List order is the bottom bar order. Routes must match the destinations registered by MainNavGraph
 * and the NavHost startDestination.
 */
private val tabItems = listOf(
    TabItem(route = "tab_group", label = "社区", iconRes = R.drawable.ic_tab_group),
    TabItem(route = "tab_moment", label = "时刻", iconRes = R.drawable.ic_tab_moment),
    TabItem(route = "tab_chat", label = "聊天", iconRes = R.drawable.ic_tab_chat),
    TabItem(route = "tab_profile", label = "我的", iconRes = R.drawable.ic_tab_profile)
)

/**
 * Writing through the MutableState recomposes every reader of it, such as the overlay check on
 * locating.value.
 */
internal fun setLocating(state: MutableState<Boolean>, locating: Boolean) {
    state.value = locating
}

internal fun setShowNotificationDisabledDialog(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}
