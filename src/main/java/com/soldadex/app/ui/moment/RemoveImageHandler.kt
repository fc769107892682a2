package com.soldadex.app.ui.moment

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.soldadex.app.util.UriUtil
import java.io.File

// Removes an image and rebuilds the compressed file list from the remaining URIs.
internal class RemoveImageHandler(
    private val imageUris: MutableState<List<Uri>>,
    private val context: Context,
    private val imageFiles: MutableState<List<File>>,
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        // List minus removes only the first equal URI; an absent URI leaves the list unchanged.
        val newUris = imageUris.value - uri
        imageUris.value = newUris
        // Every remaining URI is recompressed so files stay index-aligned with imageUris.
        imageFiles.value = newUris.map { u -> UriUtil.toCompressedImageFile(context, u, "jpg", 1080, 85) }
    }
}
