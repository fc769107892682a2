/*
 * Draws a 32dp blue video-library icon when the object is invoked as a composable, with the same
 * size and tint as StickerTileIcon.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.soldadex.app.ui.theme.appleBlue

// 视频图标
internal object VideoTileIcon {
    /**
     * Unlike the text labels, it has no RowScope receiver, so it can be called in any composable
     * content.
     */
    @Composable
    operator fun invoke() = Icon(
        imageVector = Icons.Default.VideoLibrary,
        contentDescription = "视频",
        modifier = Modifier.size(32.dp),
        tint = appleBlue
    )
}
