package com.soldadex.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object LeaveDialogTitle {
    /**
     * Heading for leaving the group chat, with the 15sp SemiBold used by the other headings.
     */
    val content: @Composable () -> Unit = {
        Text(
            text = "退出群聊",
            fontSize =
                15.sp,
            fontWeight =
                FontWeight.SemiBold,
        )
    }
}
