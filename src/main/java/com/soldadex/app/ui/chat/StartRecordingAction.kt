/*
 * Starts voice recording when RECORD_AUDIO is already granted. Otherwise it asks for that
 * permission through the launcher and does not record.
 */
package com.soldadex.app.ui.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher

@Suppress("FunctionName", "UNUSED")
internal class StartRecordingAction(
    private val context: Context,
    private val viewModel: ChatViewModel,
    private val recordPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) : () -> Unit {
    override fun invoke() {
        // The check runs on every call, so a tap made after the permission is granted goes
        // straight to recording.
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) viewModel.startRecording(context) else recordPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)

    }
}
