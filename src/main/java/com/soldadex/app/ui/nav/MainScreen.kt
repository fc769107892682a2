package com.soldadex.app.ui.nav

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.soldadex.app.ui.theme.appleBlue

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
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices return before
    // any state or launcher is created.
    if (Build.VERSION.SDK_INT < 33) return

    val context = LocalContext.current
    // Held only while this composable stays in composition, so leaving and coming back prompts
    // again.
    var promptedThisSession by remember { mutableStateOf(false) }
    var showDisabledDialog by remember { mutableStateOf(false) }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    LaunchedEffect(Unit) {
        if (promptedThisSession) return@LaunchedEffect
        promptedThisSession = true

        val hasPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        val enabled = NotificationManagerCompat.from(context).areNotificationsEnabled()

        // Permission granted but notifications switched off in system settings: requesting again
        // cannot turn them back on, so the settings dialog is shown instead.
        if (hasPermission && enabled) return@LaunchedEffect

        if (hasPermission) {
            showDisabledDialog = true
        } else {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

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
    // Opens this app's own notification settings page, identified by its package name.
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
        putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        // Needed when the context is not an Activity, otherwise startActivity throws.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}
