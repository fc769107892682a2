/*
 * Draws a 32dp blue emoji icon when the object is invoked as a composable; it takes no receiver,
 * so any composable scope can call it.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.soldadex.app.ui.theme.appleBlue

// 图片库图标
internal object StickerTileIcon {
    /**
     * Accessibility services announce the contentDescription string for this otherwise text-free
     * icon.
     */
    @Composable
    operator fun invoke() = Icon(
        imageVector = Icons.Default.EmojiEmotions,
        contentDescription = "图片库",
        modifier = Modifier.size(32.dp),
        tint = appleBlue
    )
}
