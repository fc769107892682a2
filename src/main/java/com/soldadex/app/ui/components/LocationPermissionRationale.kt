/*
 * Shows a two-button dialog explaining location use; it requests no permission itself and only
 * reports confirm or dismiss to the caller.
 */
package com.soldadex.app.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Explains why the app asks for the location before the system asks.
 */
@Composable
fun LocationPermissionRationale(
    onConfirm: () -> Unit = {},
    onDismiss: () -> Unit = {},
) {
    // Tapping outside the dialog runs onDismiss, the same as the 暂不 button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("需要定位权限") },
        text = { Text("我们使用你的位置匹配附近的社区和事件，不会用于其他用途。") },
        confirmButton = { TextButton(onClick = onConfirm) { Text("去授权") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("暂不") } },
    )
}
