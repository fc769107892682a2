/*
 * Supplies one stored composable lambda that draws fixed 13sp Chinese placeholder text for the
 * announcement input.
 */
package com.soldadex.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object AnnouncementInputPlaceholder {
    val content: @Composable () -> Unit = {
        Text(text = "请输入群公告内容", fontSize = 13.sp)
    }
}
