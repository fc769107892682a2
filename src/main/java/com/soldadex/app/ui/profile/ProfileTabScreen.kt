/*
 * Renders the signed-in user's profile tab: a tappable header, following and follower counts,
 * navigation rows, gender and phone, notification and ringtone settings, logout, and an
 * account-deletion confirmation. Data flows in from ProfileViewModel (profile, toast,
 * settingsStore), MomentViewModel (followCounts) and AuthViewModel (toast), all collected as
 * Compose state. The profile and the counts are loaded once when the screen enters composition.
 * Settings rows only call ProfileViewModel setters, and the displayed values change when the
 * store's flows emit again. Messages from both view models go to one top snackbar host, and
 * pickRingtone builds the system picker intent for the notification sound.
 */
package com.soldadex.app.ui.profile

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.GridOn
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.R
import com.soldadex.app.ui.auth.AuthViewModel
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.Avatar
import com.soldadex.app.ui.components.SectionCard
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.moment.MomentViewModel
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleLabel
import com.soldadex.app.ui.theme.appleRed
import com.soldadex.app.ui.theme.appleSecondary
import com.soldadex.app.util.NotificationHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop

/**
 * Stateless about navigation: every destination is a callback supplied by the caller.
 * onOpenFollowList gets the literal "following" or "follower" depending on which count was tapped.
 * MomentViewModel is not passed in but obtained with viewModel(), so it is the instance held by
 * the nearest ViewModelStoreOwner. That means it is shared with any other screen under that owner,
 * and it outlives recomposition.
 */
@Composable
fun ProfileTabScreen(
    authViewModel: AuthViewModel,
    profileViewModel: ProfileViewModel,
    onEditProfile: () -> Unit,
    onOpenMyMoments: () -> Unit,
    onOpenFollowingMoments: () -> Unit,
    onOpenFollowList: (String) -> Unit,
    onOpenNoticeList: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenEventList: () -> Unit
) {
    // Null until the first load completes; the header and info rows below treat null as "still
    // loading" rather than as an error.
    val profile by profileViewModel.profile.collectAsState()
    val toast by profileViewModel.toast.collectAsState()
    val momentViewModel: MomentViewModel = viewModel()
    // Null until loadFollowCounts delivers; both counts then render as 0, so a brief 0 is
    // indistinguishable from a real zero.
    val followCounts by momentViewModel.followCounts.collectAsState()
    // These initial values are shown until the settings store emits: notifications and sound
    // appear on and the sound URI blank, so the ringtone row briefly reads "默认".
    val notificationEnabledPref by profileViewModel.settingsStore.notificationEnabled.collectAsState(initial = true)
    val soundEnabledPref by profileViewModel.settingsStore.soundEnabled.collectAsState(initial = true)
    // Kept as the State holder, not only unwrapped by delegation, because RingtonePickerClick
    // below is given the holder itself; soundUriPref reads the same state for display.
    val soundUriState = profileViewModel.settingsStore.soundUri.collectAsState(initial = "")
    val soundUriPref by soundUriState
    // Held in a MutableState so the same holder can be handed to ProfileTopBarActions and read
    // here for the dialog. remember keeps it across recompositions but not across configuration
    // changes or leaving the screen.
    val deleteAccountDialogState = remember { mutableStateOf(false) }
    var showDeleteAccountDialog by deleteAccountDialogState

    // Keyed on Unit, so this runs once per entry into composition, not on every recomposition;
    // re-entering the tab reloads both.
    LaunchedEffect(Unit) {
        profileViewModel.loadProfile()
        momentViewModel.loadFollowCounts()
    }
    // One host shared by the profile and auth collectors; SnackbarHostState lets only one snackbar
    // show at a time, so a message from the other source waits its turn.
    val snackbarHostState = remember { SnackbarHostState() }
    // showSnackbar suspends until the snackbar is dismissed, so toastShown runs only after the
    // message has been seen. Because collectLatest cancels that wait when a newer message arrives,
    // the newer message replaces the old one, and toastShown is not called for the old one.
    LaunchedEffect(Unit) {
        profileViewModel.toast.collectLatest { message ->
            if (!message.isNullOrBlank()) {
                snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Short)
                profileViewModel.toastShown()
            }
        }
    }
    // The account deletion's messages; the one pending from before this screen (login's) is skipped.
    LaunchedEffect(Unit) {
        authViewModel.toast.drop(1).collectLatest { message ->
            if (!message.isNullOrBlank()) {
                snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Short)
                // Same acknowledgement pattern as the profile toast: toastShown runs only after
                // the snackbar has been dismissed, and it is skipped if collectLatest cancels the
                // wait.
                authViewModel.toastShown()
            }
        }
    }
    // A cancelled picker returns early, leaving the stored sound unchanged. A result with no
    // picked URI is the picker's "silent" choice.
    val ringtonePicker = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@rememberLauncherForActivityResult
        // Null when the result carries no picked-URI extra, which the next line turns into the
        // silent marker.
        val pickedUri = result.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
        // Choosing the picker's default entry returns the system default-sound URI, not null. It
        // is stored as that string, so the ringtone row then reads 自定义 rather than 默认.
        profileViewModel.setSoundUri(pickedUri?.toString() ?: NotificationHelper.SILENT)
    }

    // contentWindowInsets = WindowInsets(0) means the content padding covers only the scaffold's
    // own bars, not system bars.
    Scaffold(
        topBar = {
            AppleNavTopBar(
                title = "我的",
                actions = {
                    ProfileTopBarActions(onOpenNoticeList, deleteAccountDialogState)
                }
            )
        },
        snackbarHost = { TopSnackbarHost(hostState = snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0)
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
        ) {
            // clip comes before clickable so the ripple follows the rounded corners. The inner
            // padding comes after clickable, so the padded area is part of the touch target.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(onClick = onEditProfile)
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Avatar(url = profile?.avatar, size = 64)
                Spacer(modifier = Modifier.width(16.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // Worked cases: profile null shows 加载中…; nickname "" or "  " shows 未设置昵称;
                    // otherwise the nickname itself.
                    Text(
                        text = profile?.nickname?.ifBlank { "未设置昵称" } ?: "加载中…",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // While the profile is null this is an empty string, so the line stays blank
                    // instead of showing the no-signature placeholder.
                    Text(
                        text = profile?.signature?.ifBlank { "还没有签名" } ?: "",
                        color = appleSecondary,
                        fontSize = 13.sp,
                        maxLines = 1
                    )
                }
                Icon(Icons.Default.ChevronRight, contentDescription = null, tint = appleSecondary)
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surface),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Each half takes equal weight, so the two counts split the row evenly regardless
                // of digit count.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { onOpenFollowList("following") }
                        .padding(vertical = 12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_profile_following),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        colorFilter = ColorFilter.tint(appleBlue, BlendMode.SrcIn)
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // String template around the count; a value like 1234 is shown unabbreviated.
                    Text("${followCounts?.followingCount ?: 0}", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.height(2.dp))
                    Text("关注", color = appleSecondary, fontSize = 13.sp)
                }
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { onOpenFollowList("follower") }
                        .padding(vertical = 12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_profile_follower),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        colorFilter = ColorFilter.tint(appleBlue, BlendMode.SrcIn)
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text("${followCounts?.followerCount ?: 0}", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.height(2.dp))
                    Text("粉丝", color = appleSecondary, fontSize = 13.sp)
                }
            }
            Spacer(modifier = Modifier.height(20.dp))

            SectionCard {
                ProfileNavigationItem(
                    title = "我的关注",
                    start = {
                        Icon(Icons.Default.People, contentDescription = null, tint = appleBlue, modifier = Modifier.size(16.dp))
                    },
                    onClick = onOpenFollowingMoments
                )
                SectionDivider()
                ProfileNavigationItem(
                    title = "我的活动",
                    start = {
                        Icon(Icons.Default.CalendarMonth, contentDescription = null, tint = appleBlue, modifier = Modifier.size(16.dp))
                    },
                    onClick = onOpenEventList
                )
                SectionDivider()
                ProfileNavigationItem(
                    title = "我的动态",
                    start = {
                        Icon(Icons.Default.GridOn, contentDescription = null, tint = appleBlue, modifier = Modifier.size(16.dp))
                    },
                    onClick = onOpenMyMoments
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            SectionCard {
                // displayGender() is only called on a non-null profile; before loading, orEmpty
                // leaves the value empty.
                ProfileInfoItem(title = "性别", value = profile?.displayGender().orEmpty())
                SectionDivider()
                // A blank phone reads 未绑定, but a null phone or a null profile gives an empty
                // value, since ifBlank is skipped by the safe call.
                ProfileInfoItem(title = "手机号", value = profile?.phone?.ifBlank { "未绑定" }.orEmpty())
            }
            Spacer(modifier = Modifier.height(20.dp))
            SectionCard {
                // Tapping the row flips the currently displayed preference, while the switch
                // passes its requested state. Both go through setNotificationEnabled, and the
                // switch only moves once the store emits the new value.
                ProfileInfoItem(
                    title = "消息通知",
                    value = if (notificationEnabledPref) "开启" else "关闭",
                    valueColor = if (notificationEnabledPref) appleLabel else appleSecondary,
                    onClick = { profileViewModel.setNotificationEnabled(!notificationEnabledPref) },
                    trailing = {
                        Switch(checked = notificationEnabledPref, onCheckedChange = { profileViewModel.setNotificationEnabled(it) })
                    }
                )
                SectionDivider()
                // Same wiring as the notification row, against the sound-enabled preference.
                ProfileInfoItem(
                    title = "铃声开关",
                    value = if (soundEnabledPref) "开启" else "关闭",
                    valueColor = if (soundEnabledPref) appleLabel else appleSecondary,
                    onClick = { profileViewModel.setSoundEnabled(!soundEnabledPref) },
                    trailing = {
                        Switch(checked = soundEnabledPref, onCheckedChange = { profileViewModel.setSoundEnabled(it) })
                    }
                )
                SectionDivider()
                // Exact string match: "" reads 默认, the silent marker reads 静音, and any other
                // stored URI reads 自定义. The colour uses isBlank, so only the empty (default) case
                // is dimmed; silent keeps the label colour.
                ProfileInfoItem(
                    title = "通知铃声",
                    value = when (soundUriPref) { "" -> "默认"; NotificationHelper.SILENT -> "静音"; else -> "自定义" },
                    valueColor = if (soundUriPref.isBlank()) appleSecondary else appleLabel,
                    onClick = RingtonePickerClick(ringtonePicker, soundUriState)
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            SectionCard {
                ProfileNavigationItem(title = "设置", onClick = onOpenAbout)
            }
            Spacer(modifier = Modifier.height(32.dp))
            // Logout fires directly on tap, with no confirmation step, unlike account deletion
            // below.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .clickable { authViewModel.logout() }
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.Logout, contentDescription = null, modifier = Modifier.size(20.dp), tint = appleRed)
                Spacer(modifier = Modifier.width(8.dp))
                Text("退出登录", color = appleRed, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            }
            Spacer(modifier = Modifier.height(40.dp))
        }
    }
    // Drawn outside the Scaffold and shown while the shared flag is true. Confirm clears the flag
    // before calling deleteAccount, so the dialog closes immediately. The outcome surfaces only
    // through the auth toast collector above.
    if (showDeleteAccountDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteAccountDialog = false },
            title = { Text("注销账号") },
            text = { Text("确定要注销账号吗？该操作不可恢复。") },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteAccountDialog = false
                    authViewModel.deleteAccount()
                }) {
                    Text("注销")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteAccountDialog = false }) {
                    Text("取消")
                }
            }
        )
    }
}

// Opens the system notification sound picker, preselecting the stored sound if there is one
fun pickRingtone(launcher: ManagedActivityResultLauncher<Intent, ActivityResult>, soundUri: State<String?>) {
    // Null is folded into the empty string, so a missing value and a never-chosen sound are
    // handled the same way below.
    val stored = soundUri.value.orEmpty()
    val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
        // Limits the list to notification sounds; the two boolean extras add the picker's own 默认
        // and 静音 entries.
        putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
        putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "选择消息通知铃声")
        putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
        putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
        // A blank stored URI means no sound has been chosen, and silent has no URI, so the picker
        // opens with nothing preselected.
        if (stored.isNotBlank() && stored != NotificationHelper.SILENT) {
            // The stored string is parsed without checking it; the picker decides how to treat a
            // URI it cannot match.
            putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(stored))
        }
    }
    // The result goes to the callback the launcher was registered with; for ringtonePicker that is
    // the block in ProfileTabScreen that stores the pick or ignores a cancel.
    launcher.launch(intent)
}
