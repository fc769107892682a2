/*
 * Opens full-screen viewing with all of the moment's images, starting at the tapped url.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState
import com.soldadex.app.data.model.MomentItem

internal class ShowFullScreenImageAction(
    private val currentDetail: MomentItem,
    private val fullScreenImages: MutableState<List<String>?>,
    private val fullScreenIndex: MutableState<Int>
) : ((String) -> Unit) {
    override fun invoke(url: String) {
        fullScreenImages.value = currentDetail.images
        // An unknown url gives indexOf -1, which is raised to 0 to show the first image.
        fullScreenIndex.value = currentDetail.images.indexOf(url).coerceAtLeast(0)
    }
}
