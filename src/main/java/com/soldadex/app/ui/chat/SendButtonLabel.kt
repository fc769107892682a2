/*
 * Provides a 13sp text label in the default text color, drawn by invoking the object inside a Row
 * scope.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// 发送按钮
internal object SendButtonLabel {
    /**
     * The RowScope receiver lets a button content lambda call SendButtonLabel() directly.
     */
    @Composable
    operator fun RowScope.invoke() = Text("发送", fontSize = 13.sp)
}
