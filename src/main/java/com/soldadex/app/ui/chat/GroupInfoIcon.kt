package com.soldadex.app.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** 群信息按钮 */
internal object GroupInfoIcon {
    /**
     * The description is what accessibility services announce, and the primary tint follows the
     * theme.
     */
    val content: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = "群信息",
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}
