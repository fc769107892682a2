/*
 * Callable that launches the system visual media picker restricted to videos only; the chosen Uri,
 * or null if nothing is picked, goes to the result callback the launcher was registered with.
 */
package com.soldadex.app.ui.chat

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

/** 打开视频选择器 */
internal class OpenVideoPickerAction(
    private val videoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) : () -> Unit {
    override fun invoke() {
        videoPicker.launch(
            PickVisualMediaRequest(
                ActivityResultContracts.PickVisualMedia.VideoOnly,
            ),
        )
    }
}
