package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.soldadex.app.ui.theme.appleRed

internal object LeaveButtonLabel {
    /**
     * Exit label in appleRed, set apart from the default-coloured cancel.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(text = "退出", color = appleRed)
    }
}
