package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// 关闭按钮
internal object StickerPickerCloseLabel {
    /**
     * Sets 13sp, unlike MemberInfoCloseLabel, which keeps the default text size.
     */
    @Composable
    operator fun RowScope.invoke() = Text("关闭", fontSize = 13.sp)
}
