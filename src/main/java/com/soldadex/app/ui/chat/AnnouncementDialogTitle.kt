/*
 * Holds one stored composable lambda that draws the announcement dialog title as fixed 15sp
 * semibold Chinese text.
 */
package com.soldadex.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object AnnouncementDialogTitle {
    val content: @Composable () -> Unit = {
        Text(text = "群公告", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
