package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.soldadex.app.ui.theme.appleSecondary

/** 加载更多按钮 */
internal object LoadMoreLabel {
    /**
     * The RowScope receiver means this only fits Row-based slots. 12sp in appleSecondary keeps it
     * muted.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(text = "加载更多", color = appleSecondary, fontSize = 12.sp)
    }
}
