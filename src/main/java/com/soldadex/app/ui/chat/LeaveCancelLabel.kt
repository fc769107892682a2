package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object LeaveCancelLabel {
    /**
     * Plain cancel label, the same as RenameCancelLabel but its own object.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }
}
