package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// 关闭按钮
internal object MemberInfoCloseLabel {
    /**
     * The RowScope receiver restricts use to Row-scoped slots such as button content.
     */
    @Composable
    operator fun RowScope.invoke() = Text("关闭")
}
