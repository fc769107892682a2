package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.soldadex.app.ui.theme.appleBlue

// 图片图标
internal object ImageTileIcon {
    /**
     * Accessibility services announce the description; 32dp and appleBlue keep it consistent with
     * the video and gallery icons.
     */
    @Composable
    operator fun invoke() = Icon(
        imageVector = Icons.Default.Image,
        contentDescription = "图片",
        modifier = Modifier.size(32.dp),
        tint = appleBlue
    )
}
