/*
 * Callable that launches the system visual media picker restricted to images only; the chosen Uri,
 * or null if nothing is picked, goes to the result callback the launcher was registered with.
 */
package com.soldadex.app.ui.chat

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

/** 打开图片选择器 */
internal class OpenImagePickerAction(
    private val imagePicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) : () -> Unit {
    override fun invoke() {
        imagePicker.launch(
            PickVisualMediaRequest(
                ActivityResultContracts.PickVisualMedia.ImageOnly,
            ),
        )
    }
}
