/*
 * Draws one sticker cell of a lazy grid as a 72dp rounded square that loads its image from the
 * path at the given index, and passes that same path string to the caller's callbacks on tap or
 * long press.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.soldadex.app.util.Constants

// One sticker cell: tap picks the sticker, long press deletes it.
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LazyGridItemScope.StickerPickerItemContent(
    items: List<String>,
    index: Int,
    onPick: (String) -> Unit,
    onDelete: (String) -> Unit,
) {
    // The index must be inside the list's bounds, or this lookup throws. The path is read once and
    // shared by both click lambdas and the image model.
    val path = items[index]
    // The clip comes before combinedClickable, so the press feedback is also kept inside the
    // rounded corners.
    Box(
        Modifier
            .size(72.dp)
            .clip(RoundedCornerShape(8.dp))
            .combinedClickable(
                onClick = { onPick(path) },
                onLongClick = { onDelete(path) },
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The stored path goes through Constants.fullUrl before loading. Crop fills the whole
        // square and trims the edges of images that are not square.
        AsyncImage(
            model = Constants.fullUrl(path),
            contentDescription = "收藏图片",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}
