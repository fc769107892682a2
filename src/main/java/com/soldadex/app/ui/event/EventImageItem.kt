/*
 * Draws one image from an event's image list as a lazy-row item, cropped and clipped to a rounded
 * 180 by 180 dp square.
 */
package com.soldadex.app.ui.event

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.soldadex.app.util.Constants

internal data class EventImageItem(
    private val items: List<String>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // A null from fullUrl becomes an empty string, and an empty URL draws nothing, so that
        // item shows no image; index must be within items.
        val url = Constants.fullUrl(items[index]).orEmpty()
        if (url.isNotEmpty()) {
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier
                    .size(180.dp, 180.dp)
                    .clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Crop
            )
        }
    }
}
